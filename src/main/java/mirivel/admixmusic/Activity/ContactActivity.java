/*
 * Shows a contact screen whose image buttons all route through one onClick switch: back closes the
 * screen, and the others start intents for an Instagram profile, a Telegram link, an email chooser
 * or the phone dialer, with views looked up once in onCreate.
 */
package mirivel.admixmusic.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mirivel.admixmusic.App.G;
import mirivel.admixmusic.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView img_back, img_telegram, img_instagram, img_call, img_email;
    TextView txt_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);


        img_back = findViewById(R.id.img_back);
        img_instagram = findViewById(R.id.img_instagram);
        img_telegram = findViewById(R.id.img_telegram);
        img_email = findViewById(R.id.img_email);
        img_call = findViewById(R.id.img_call);
        txt_title = findViewById(R.id.txt_title);



        // Every button shares this activity as its listener, so a new button needs its own case in
        // onClick or its taps do nothing.
        img_back.setOnClickListener(this);
        img_instagram.setOnClickListener(this);
        img_telegram.setOnClickListener(this);
        img_email.setOnClickListener(this);
        img_call.setOnClickListener(this);



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity, and
        // it has to happen here, before onCreate inflates the layout.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:

                finish();


                break;

            case R.id.img_instagram:

                // Try the Instagram app first, fall back to the browser
                Uri uri = Uri.parse("http://instagram.com/_u/example_music");
                Intent insta = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package sends the intent only to the Instagram app; when that app is
                // absent startActivity throws ActivityNotFoundException and the catch opens the
                // plain profile URL in any handler for http links.
                insta.setPackage("com.instagram.android");

                try {
                    startActivity(insta);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example_music")));
                }

                break;

            case R.id.img_telegram:

                // The link is opened only when G.isAppAvailable returns true for the Telegram
                // package name; the intent is not pinned to that package, and otherwise only a
                // toast is shown.
                if (G.isAppAvailable(getApplicationContext(), "org.telegram.messenger")) {


                    Intent telegram = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://telegram.me/example_music"));
                    startActivity(telegram);
                } else {

                    Toast.makeText(this, "تلگرام بر روی دستگاه شما نصب نیست",
                            Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.img_email:

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@music.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "عنوان");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "متن پیام");
                startActivity(Intent.createChooser(emailIntent, ""));

                break;

            case R.id.img_call:

                // ACTION_DIAL only fills in the number and waits for the user to press call, so no
                // call permission is required.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:09000000000"));
                startActivity(phoneIntent);

                break;


        }
    }
}
