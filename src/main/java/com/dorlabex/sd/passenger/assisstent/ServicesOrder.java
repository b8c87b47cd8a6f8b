/*
 * Keeps the passenger app in step with an order's progress by listening for "service-order" events
 * on the shared socket in Begin.mSocket and, once connected, sending the stored customer id. Each
 * event is parsed as JSON, and its Status picks one branch that writes flags into preferences, may
 * start a timer service, posts a notification and sets "Page". Odd statuses act every time; each
 * even status acts only while its matching Step flag reads "true", and its branch clears that flag
 * so it runs once. Status 10 or 11 sets the Step flags back to "true" for the next order.
 */
package com.dorlabex.sd.passenger.assisstent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.Begin;
import com.dorlabex.sd.passenger.activities.RateDriver;

import org.json.JSONObject;

// طلب الخدمة
public class ServicesOrder extends Service {

    /**
     * Points at the service itself; it is used only from the listener, which is registered in
     * onCreate after the service is attached.
     */
    Context mContext = this;
    /**
     * Status is overwritten by each parsed event before any branch is chosen, and it is written
     * from the socket's callback.
     */
    int Status = 0, Flag = 0, sleep = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so any bindService call ends in this
        // exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Setup runs when the service is created, once its context is attached (the preferences need it),
     * not in onStartCommand. A restart therefore reconnects and sends the passenger id again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        connectSocket();
        sendSocketPassenger();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent and the start id
        // are not used.
        return START_STICKY;
    }

    /**
     * The socket outlives the service, so a stopped service stops listening; otherwise the next
     * order's instance and this one would both handle every status.
     */
    @Override
    public void onDestroy() {
        try {
            Begin.mSocket.off("service-order", serviceOrder);
        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);
        }
        super.onDestroy();
    }


    /**
     * The listener is attached before connect() so an event sent right after connecting is not
     * missed; if the socket is unavailable, the failure is logged and the service runs on without
     * updates.
     */
    private void connectSocket() {
        try {
            Begin.mSocket.on("service-order", serviceOrder);
            Begin.mSocket.connect();
        } catch (Exception e) {
            Log.w("ExceptionConnect ", "" + e);
        }
    }


    //-----------listener
    private Emitter.Listener serviceOrder = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {

                // The payload must be a JSON string; any other type throws here, and the event is
                // dropped by the catch at the end.
                String Response = (String) args[0];

                Log.w("Response service1", ""+Response);

                Log.w("Response service2", ""+Response);

                JSONObject data = new JSONObject(Response);

                Log.w("Response service3", ""+data);

                // Every getX below throws if its key is missing or has the wrong type, so an event
                // lacking any one field is dropped whole, and ResultTrips is not updated for it.
                Status = data.getInt("Status");

                int OrderID = data.getInt("OrderID");

                String DriverName = data.getString("DriverName");

                double Price = data.getDouble("Price");

                double  DistanceKM = data.getDouble("Distance");

                String CarName = data.getString("CarName");

                // With Time 5, CounterTime1 is stored as "4" and CounterTime2 as "59", while the
                // notification shows 5.
                int Time = data.getInt("Time") - 1;

                int TimeInt = data.getInt("Time");

                // Doubles are stored as text, so 12 becomes "12.0" and 12.5 becomes "12.5".
                saveLocale("Price", String.valueOf(Price));

                saveLocale("DistanceKM", String.valueOf(DistanceKM));

                Log.w("CarName ", CarName+" DriverName "+DriverName);


                // Status 2 acts only while Step1 is "true": the first 2 runs this branch and sets
                // Step1 to "false", and a second 2 matches no branch, so only ResultTrips is
                // saved.
                if (Status == 1 || (Status == 2 && loadLocale("Step1").equals("true"))) {

                    saveLocale("ShowDataDriver", "true");
                    saveLocale("Step1", "false");
                    saveLocale("Wating1", "true");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "false");
                    mContext.startService(new Intent(mContext, ServiceTime.class));
                    saveLocale("CounterTime1", String.valueOf(Time));
                    saveLocale("CounterTime2", String.valueOf(59));
                    // Arms the status 11 cancellation branch, which is guarded by Step5.
                    saveLocale("Step5", "true");


                    // Each branch posts under the order id plus its own offset, from 0 here up to
                    // 5 for status 12/13.
                    Notifications.showNotification(mContext, mContext.getString(R.string.app_name),
                            mContext.getString(R.string.CreateOrderDriver), DriverName + ", " + mContext.getString(R.string.CreateOrderdriver) + " " + TimeInt + " " +
                                    mContext.getString(R.string.CreateOrderminutes) + " ", OrderID);

                    saveLocale("Page", String.valueOf(1));


                } else if (Status == 3 || (Status == 4 && loadLocale("Step2").equals("true"))) {

                    saveLocale("Step2", "false");
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "true");
                    saveLocale("Wating3", "false");
                    mContext.startService(new Intent(mContext, ServiceTimerBegin.class));

                    Notifications.showNotification(mContext, mContext.getString(R.string.app_name),
                            mContext.getString(R.string.app_name), mContext.getString(R.string.AllName7), OrderID+1);

                    saveLocale("Page", String.valueOf(2));




                } else if (Status == 5 || (Status == 6 && loadLocale("Step3").equals("true"))) {

                    saveLocale("Step3", "false");
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "true");
                    mContext.startService(new Intent(mContext, ServiceTimerEnd.class));

                    Notifications.showNotification(mContext, mContext.getString(R.string.app_name),
                            mContext.getString(R.string.app_name), mContext.getString(R.string.AllName8), OrderID+2);

                    saveLocale("Page", String.valueOf(3));


                } else if (Status == 7 || (Status == 8 && loadLocale("Step4").equals("true"))) {

                    saveLocale("Step4", "false");
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "false");

                    Notifications.showNotification(mContext, mContext.getString(R.string.app_name),
                            mContext.getString(R.string.app_name), mContext.getString(R.string.AllName9), OrderID+3);

                    saveLocale("Page", String.valueOf(4));
                    saveLocale("StopCallthread", "true");

                    // In this service, only the status 10/11 branch sets GoToRate back to "true",
                    // so the rating screen opens at most once between such events.
                    if (loadLocale("GoToRate").equals("true")) {

                        saveLocale("GoToRate", "false");

                        Intent intent = new Intent(mContext, RateDriver.class);
                        // setFlags comes first because it replaces all flags; NEW_TASK is then
                        // added because the activity is started from a Service context rather than
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }


                } else if (Status == 9) {


                    // Status 9 has no Step guard, so each status 9 repeats these writes; it posts
                    // no notification and returns Page to 0.
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "false");
                    saveLocale("Page", String.valueOf(0));
                    saveLocale("StopCallthread", "true");




                } else if (Status == 10 || (Status == 11 && loadLocale("Step5").equals("true"))) {


                    saveLocale("Step5", "false");  // عدم التكرار
                    // The "null" written here is replaced by the raw response once the branch
                    // finishes.
                    saveLocale("ResultTrips", "null"); // قائمة الرحلات
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "false");
                    // Re-arms the guards for statuses 2, 4, 6, 8 and 13; Step5 stays "false" until
                    // a status 1 or 2 branch sets it again.
                    saveLocale("Step1", "true");
                    saveLocale("Step2", "true");
                    saveLocale("Step3", "true");
                    saveLocale("Step4", "true");
                    saveLocale("Step6", "true");



                    Notifications.showNotification(mContext,
                            mContext.getString(R.string.app_name), mContext.getString(R.string.CreateOrderTitleCancel),
                            mContext.getString(R.string.CreateOrderMessageCancelDriver), OrderID+4);

                    saveLocale("Page", String.valueOf(0));  // لوحة التحكم
                    saveLocale("CounterTime3", String.valueOf(0)); // عداد الوصول الى نقطة طلب الزبون
                    saveLocale("CounterTime4", String.valueOf(0)); // عداد الوصول
                    saveLocale("CounterTime5", String.valueOf(0)); // عداد الرحلة
                    saveLocale("CounterTime6", String.valueOf(0)); // عداد رحلة السائق الوهمية
                    saveLocale("AccessDriver", "true");
                    saveLocale("NoDrriver", "false");
                    saveLocale("CancelledByDriver1", "false");
                    saveLocale("CancelledByDriver2", "false");
                    saveLocale("GoToRate", "true");

                } else if (Status == 12 || (Status == 13 && loadLocale("Step6").equals("true"))) {

                    saveLocale("Step6", "false");
                    saveLocale("Wating1", "false");
                    saveLocale("Wating2", "false");
                    saveLocale("Wating3", "false");

                    Notifications.showNotification(mContext,
                            mContext.getString(R.string.app_name), mContext.getString(R.string.CreateOrderTitleCancel),
                            mContext.getString(R.string.CreateOrderMessageCancel), OrderID+5);


                    saveLocale("StopCallthread", "true");



                }

                // Runs after whichever branch matched, or when none did, so ResultTrips holds the
                // latest fully parsed response.
                saveLocale("ResultTrips", "" + Response);


                Log.w("Response", "" + Response);

            } catch (Exception e) {
                // A parse or cast failure ends the handler here, and any preferences already
                // written for this event stay as they are.
                Log.w("driverAvailable ", "" + e);
            }
        }
    }; //----------------------   End listener

    /**
     * Sends the stored id as JSON text such as {"passengerId":"42"}; the id stays a string because
     * loadLocale returns strings.
     */
    public void sendSocketPassenger() {
        try {
            JSONObject passenger = new JSONObject();
            passenger.put("passengerId", loadLocale("CustomerID"));
            Begin.mSocket.emit("Passenger", passenger.toString());


        } catch (Exception e) {
            Log.w("Exception ", "" + e);
        }
    }


    //---------------- Shared preferences

    public void saveLocale(String key, String data) {
        // Each key gets its own preferences file, named after the key, holding that single entry.
        SharedPreferences.Editor editor = getSharedPreferences(key, MODE_PRIVATE).edit();
        editor.putString(key, data);
        // commit() writes synchronously, so a loadLocale on the same key right after this already
        // sees the new value.
        editor.commit();

    }

    public String  loadLocale(String key) {
        SharedPreferences settings = getSharedPreferences(key, MODE_PRIVATE);
        // A key that was never saved reads as "", so each .equals("true") check is false for it.
        return settings.getString(key, "");
    }

    //---------------- End Shared preferences


}
