/*
 * Carries one past order as public fields set once by the constructor: its ids and status, start
 * and end place names, price, driver and car details, and date parts kept as strings.
 */
package com.dorlabex.sd.passenger.assisstent;

public class TempListOrder {
    public int  OrderID,DriverID,ServicesID,Status;
    public String TaxiName;
    public String Year;
    public String LocationNameBegin, LocationNameEnd;
    public String Month;
    public double Price;
    public String CarNumber, CarName;
    public String CarColor,DriverName;
    public String Day,Time;

    /**
     * Argument order does not follow the field order, and int and String arguments sit side by
     * side, so swapping driverID, status and servicesID, or any two adjacent strings, still
     * compiles with no error.
     */
    public TempListOrder(int orderID, String taxiName, String locationNameBegin, String locationNameEnd, int driverID, int status, int servicesID, double price, String driverName, String carNumber, String carName, String carColor, String year, String month, String time, String day) {
        OrderID = orderID;
        TaxiName = taxiName;
        LocationNameBegin = locationNameBegin;
        LocationNameEnd = locationNameEnd;
        DriverID = driverID;
        Status = status;
        ServicesID = servicesID;
        Price = price;
        DriverName = driverName;
        CarNumber = carNumber;
        CarName = carName;
        CarColor = carColor;
        Year = year;
        Month = month;
        Time = time;
        Day = day;
    }



}
