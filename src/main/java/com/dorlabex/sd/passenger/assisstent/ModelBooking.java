/*
 * Plain holder for one booking: the constructor copies its fifteen arguments into the public
 * fields of the same names without checks, so a null string stays null and any caller can change a
 * field later.
 */
package com.dorlabex.sd.passenger.assisstent;

/**
 * One trip of the passenger's booking list (my_booking), as the server sends it.
 */
public class ModelBooking {
    public int trip_id;
    public String start_location_name;
    public String end_location_name;
    public int status;
    public double price;
    public String car_name_service;
    public String driver_name;
    public String car_number;
    public String car_name;
    public String car_color;
    /**
     * The trip's year, month, day and time are kept as the strings received, not as one parsed
     * date.
     */
    public String year;
    public String month;
    public String time;
    public String day;
    public String driverId;

    /**
     * Most parameters are adjacent strings, so arguments passed in the wrong order still compile
     * and land in the wrong fields.
     */
    public ModelBooking(int trip_id, String start_location_name, String end_location_name, int status,
                        double price, String car_name_service, String driver_name, String car_number,
                        String car_name, String car_color, String year, String month, String time,
                        String day, String driverId) {
        this.trip_id = trip_id;
        this.start_location_name = start_location_name;
        this.end_location_name = end_location_name;
        this.status = status;
        this.price = price;
        this.car_name_service = car_name_service;
        this.driver_name = driver_name;
        this.car_number = car_number;
        this.car_name = car_name;
        this.car_color = car_color;
        this.year = year;
        this.month = month;
        this.time = time;
        this.day = day;
        this.driverId = driverId;
    }
}
