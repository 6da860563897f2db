/*
 * Runs startup in a BaseBg task: it first initializes the application's model and then opens its
 * database. On success it starts TextActivity2 and closes the splash screen. On a fatal error it
 * shows the splash layout with the error text in tvInfo. onBtnClose lets the user close the
 * screen.
 */
package ru.valvazo.eng.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ru.valvazo.eng.R;
import ru.valvazo.eng.view.base.BaseActivity;
import ru.valvazo.eng.view.bg.BaseBg;

public class SplashActivity extends BaseActivity {
    ProgressBar pb = null;
    TextView tv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new BaseBg(this, false, "Запуск") {
            @Override
            public void onFatalError1() {
                // The layout is set only on this error path, so tv is assigned only when an error
                // is shown.
                setContentView(R.layout.activity_splash);
                tv = (TextView) findViewById(R.id.tvInfo);
                tv.setText(error);
            }
            @Override
            public void onSuccess2() {
                try {
                    Intent intent = new Intent(SplashActivity.this, TextActivity2.class);
                    // The splash finishes after launching the next screen, so Back does not return
                    // to it. A failure to start shows a toast instead.
                    startActivity(intent);
                    finish();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "start ex: " + ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void back() throws Exception {
                publishProgressBaseBg("Инициализация модели");
                // The model is created first because the database is opened through getModel on
                // the next step.
                activity.getMyApplication().InitModel();

                publishProgressBaseBg("Открытие базы");
                activity.getModel().InitDb();
                publishProgressBaseBg("");
            }
        }.execute();
    }

    public void onBtnClose(View v) {
        finish();
    }
}
