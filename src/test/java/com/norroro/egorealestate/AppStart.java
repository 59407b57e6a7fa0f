package com.norroro.egorealestate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: the backend stand-in is up (AppTestBase), Robolectric stands for Android and runs the
 * launcher activity, and what the screen shows is printed. Run with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        MainActivity main = start(MainActivity.class);
        waitFor("the first screen", () -> shown(main, R.id.btn_dologin));
        System.out.println("Title: " + main.getTitle());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() != null ? "[" + text.getHint() + "]" : "");
            if (!shown.isEmpty()) System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
