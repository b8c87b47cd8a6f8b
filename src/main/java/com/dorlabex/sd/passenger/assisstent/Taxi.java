/*
 * Holds one taxi option's id, name, image reference and integer figures, while the list and the
 * bitmap are static and shared across the whole process.
 */
package com.dorlabex.sd.passenger.assisstent;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Taxi {

    public int TaxiID,Rang,Price,Number,Available;
    public String TaxiName;
    public String TaxiImage;
    public static Bitmap proFileDriver;

    public static ArrayList<Taxi> taxiArrayList = new ArrayList<>();


    /**
     * Argument order differs from field order: the name comes second and rang third.
     */
    public Taxi(int taxiID, String taxiName, int rang, String taxiImage, int price,int number ,int available) {
        TaxiID = taxiID;
        TaxiName = taxiName;
        Rang = rang;
        TaxiImage = taxiImage;
        Price = price;
        Number=number;
        Available=available;
    }



}
