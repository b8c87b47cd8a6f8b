package com.dorlabex.sd.passenger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlabex.sd.passenger.AppTest;
import com.dorlabex.sd.passenger.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = EndLocationTest.DeviceFilter.class)
public class EndLocationTest extends AppTest {

    /** Robolectric's own Filter shadow filters on the calling thread; a device filters on a worker thread, as Places needs. */
    @Implements(Filter.class)
    public static class DeviceFilter {
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            reflector(FilterReflector.class, real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /** A signed-in passenger at the pick-up 15.5935, 32.5305 chooses Economy (20 SDG/km) with a destination. */
    static EndLocation destination(String phone) throws Exception {
        ShowTaxi types = ShowTaxiTest.taxiTypes(phone);
        ShowTaxiTest.row(types, 0).performClick();
        types.findViewById(R.id.closeTrip).performClick();
        return Robolectric.buildActivity(EndLocation.class, shadowOf(types).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSearchListsPlacesAndAPickedOneIsPricedOnOrderData() throws Exception {
        EndLocation screen = destination("920000301");
        MainActivityTest.map(screen);
        EditText search = screen.findViewById(R.id.LocalName);
        search.setText("of Khartoum");
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor("the places", () -> list.getAdapter().getItemCount() == 2);
        later(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.addAll(texts(list.getChildAt(i)));
        System.out.println("rows " + rows + " visible " + list.getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("the order summary", () -> startedBy(screen) != null);
        assertEquals(OrderData.class.getName(), startedBy(screen));
        System.out.println("pick " + pref("LocationNameEnd") + " " + pref("LatitudeEnd") + "," + pref("LongitudeEnd") + " page " + pref("PageLocation"));
        OrderData order = Robolectric.buildActivity(OrderData.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("the cost", () -> pref("FlagDistance").equals("false"));
        later(100);
        System.out.println("od " + texts(order.getWindow().getDecorView()) + " cost " + pref("CostPath") + " dist " + pref("Distance"));
    }

    @Test
    public void aMapPointIsPricedByDirectionsAndConfirmedToOrderData() throws Exception {
        EndLocation screen = destination("920000302");
        GoogleMap map = MainActivityTest.map(screen);
        screen.findViewById(R.id.ShowMap).performClick();
        waitFor("the cost", () -> screen.findViewById(R.id.ConfirmLocation).getVisibility() == View.VISIBLE);
        System.out.println("first " + texts(screen.getWindow().getDecorView()) + " " + pref("LatitudeEnd") + " cost " + pref("CostPath") + " dist " + pref("Distance"));
        map.dragCamera(new LatLng(15.6235, 32.5605));
        later(100);
        System.out.println("drag " + texts(screen.getWindow().getDecorView()) + " " + pref("FlagDistance"));
        waitFor("the new cost", () -> screen.findViewById(R.id.ConfirmLocation).getVisibility() == View.VISIBLE);
        System.out.println("second " + texts(screen.getWindow().getDecorView()) + " " + pref("LatitudeEnd") + " cost " + pref("CostPath") + " dist " + pref("Distance"));
        screen.findViewById(R.id.ConfirmLocation).performClick();
        assertEquals(OrderData.class.getName(), startedBy(screen));
        OrderData order = Robolectric.buildActivity(OrderData.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        later(100);
        System.out.println("od " + texts(order.getWindow().getDecorView()) + " cost " + pref("CostPath") + " dist " + pref("Distance"));
    }
}
