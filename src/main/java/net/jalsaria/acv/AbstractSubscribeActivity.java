/*
 * Collects an email address and posts it as a form field to the subscribe_url preference, which
 * defaults to the site_url string plus "subscribe". The submit button trims and checks the address
 * on the UI thread, then posts it on a new thread. It returns to the UI thread to show a dialog
 * for an invalid address, a failure or a success, and only confirming success closes the activity.
 */
package net.jalsaria.acv;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.widget.EditText;

/**
 * Newsletter signup: the cover, an intro, an email field, and buttons to cancel or subscribe.
 * The address is posted to the URL of preference subscribe_url, by default site_url + "subscribe".
 */
public abstract class AbstractSubscribeActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe);
        findViewById(R.id.btn_subcribe_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_subcribe_submit).setOnClickListener(v -> submit());
    }

    /**
     * Checks the address, then posts it off the UI thread and shows how that went.
     */
    private void submit()
    {
        // Trimming lets an address with spaces around it pass the check, and it is sent without
        // them.
        String email = ((EditText) findViewById(R.id.txt_subscribe_email)).getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            alert(R.string.dialog_email_error_title, R.string.dialog_email_error_text, null);
            return;
        }
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("subscribe_url", getString(R.string.site_url) + "subscribe");
        // The post runs off the main thread because Android forbids network calls there, and
        // runOnUiThread brings the result back so the dialog is built on the UI thread.
        new Thread(() ->
        {
            boolean subscribed = post(url, email);
            runOnUiThread(() ->
            {
                if (subscribed)
                {
                    alert(R.string.dialog_subscribe_success_title, R.string.dialog_subscribe_success_text,
                            (dialog, which) -> finish());
                }
                else
                {
                    // No listener, so OK only dismisses the dialog and the user can correct the
                    // address or retry.
                    alert(R.string.dialog_subscribe_error_title, R.string.dialog_subscribe_error_text, null);
                }
            });
        }).start();
    }

    /**
     * Posts the form field email to url; true when the service answers 2xx.
     */
    private static boolean post(String url, String email)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Output enabled makes the connection send a POST with the written body.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Reading the response code waits for the server's answer.
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division maps 200 to 299 to 2; for example, 400 gives 4 and returns false.
            return code / 100 == 2;
        }
        catch (IOException e)
        {
            // A refused or unreachable connection, a malformed URL or any other I/O error counts
            // as a failed subscription.
            return false;
        }
    }

    private void alert(int title, int text, DialogInterface.OnClickListener onOk)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton(R.string.alert_ok, onOk).show();
    }
}
