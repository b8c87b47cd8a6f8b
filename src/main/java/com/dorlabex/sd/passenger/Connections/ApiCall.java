package com.dorlabex.sd.passenger.Connections;

public class ApiCall {
    public static  String IP = "http://203.0.113.10:2020";
        public static String ipAddress = "https://rides.example:8443/service/Passenger?action=";

    public static String urlFaceBook = "http://www.facebook.com/example.page/";
    public static String urlWhatsApp = "https://api.whatsapp.com/send?phone=000000000000&text=&source=&data=&app_absent=";
}
