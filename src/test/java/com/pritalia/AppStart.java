package com.pritalia;

import android.view.View;
import android.widget.ListView;

import com.pritalia.datas.bean.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): runs the app the way a phone does and prints each screen. -Dmenu=a,b opens
 * those drawer items in turn; -Dlink=URI launches with that link. On the pre-home tutorial it taps
 * "Plus tard", as a user without an account does. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch(System.getProperty("link"));
        System.out.print(host.screen());
        View later = host.current().findViewById(R.id.tuto_btn_later);
        if (later != null) {
            // nobody is signed in: the user goes on without an account, as "Plus tard" offers
            later.performClick();
            host.settle();
            System.out.print(host.screen());
        }
        for (String id : System.getProperty("menu", "").split(",")) {
            ListView drawer = host.current().findViewById(R.id.left_drawer);
            for (int position = 0; drawer != null && !id.isEmpty() && position < drawer.getCount(); position++) {
                Object item = drawer.getItemAtPosition(position);
                if (item instanceof MenuItem && id.equals(((MenuItem) item).getIdCardiweb())) {
                    drawer.performItemClick(drawer, position, drawer.getItemIdAtPosition(position));
                    host.settle();
                    System.out.print("== menu " + id + "\n" + host.screen());
                    break;
                }
            }
        }
    }
}
