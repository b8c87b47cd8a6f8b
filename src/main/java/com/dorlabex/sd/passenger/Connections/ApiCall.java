/*
 * Holds the base addresses the app's network code builds on, as mutable static strings read once
 * when the class is first loaded. For example, Begin appends a script name to ipAddress for its
 * POST and hands IP to the socket client.
 */
package com.dorlabex.sd.passenger.Connections;

/** Every address the app calls; a Java system property of the same purpose replaces the given value. */
public class ApiCall {
    public static  String IP = System.getProperty("passenger.socket", "http://203.0.113.10:2020");
        public static String ipAddress = System.getProperty("passenger.api", "https://rides.example:8443/service/Passenger?action=");
    public static String publicIP = System.getProperty("passenger.public", "http://203.0.113.10");
    public static String sms = System.getProperty("passenger.sms", "http://203.0.113.10/BulkSMS/webacc.aspx");
    public static String directions = System.getProperty("passenger.directions", "https://maps.googleapis.com/maps/api/directions/json");
    public static String ipInfo = System.getProperty("passenger.ipinfo", "https://ipinfo.io/ip");

    /**
     * Unlike the fields above, these two links are fixed strings with no system-property override.
     */
    public static String urlFaceBook = "http://www.facebook.com/example.page/";
    public static String urlWhatsApp = "https://api.whatsapp.com/send?phone=000000000000&text=&source=&data=&app_absent=";
}
