/*
 * Shows a contact form, posts its four fields to the URL from the extras, and finishes with a
 * result code for the caller. Sending needs a non-blank name and message, runs the POST on a new
 * thread and hands the reply to the UI thread. An exact match with the success sentence gives
 * RESULT_OK, any other reply gives -2, and cancel gives RESULT_CANCELED.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActMessage extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);

		final Intent intent = this.getIntent();
		final String pkg = getPackageName();

		Bundle b = getIntent().getExtras();

		// Read once here and captured by the send listener and its worker thread.
		final String contactUrl = b.getString(pkg + ".contactUrl");

		// bottone invia
		Button send = (Button) findViewById(R.id.messageSend);

		// bottone cancella
		Button cancel = (Button) findViewById(R.id.messageCancel);

		View.OnClickListener listenerSend = new View.OnClickListener() {

			public void onClick(View v) {
				// nome
				TextView tvNome = (TextView) findViewById(R.id.msgNome);

				// citta'
				TextView tvCitta = (TextView) findViewById(R.id.msgCitta);

				// messaggio
				TextView tvMessaggio = (TextView) findViewById(R.id.msgText);

				// email
				TextView tvEmail = (TextView) findViewById(R.id.msgEmail);

				// trim makes whitespace-only input count as empty; city and email are not checked
				// and are sent as typed, even if empty.
				if (tvNome.getText().toString().trim().compareTo("") != 0
						&& tvMessaggio.getText().toString().trim().compareTo("") != 0) {

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("nome", tvNome.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("citta", tvCitta.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("messaggio", tvMessaggio.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("email", tvEmail.getText().toString()));

					// invio in un thread, risposta sul thread principale
					v.setEnabled(false);
					new Thread() { public void run() {
					// postFromUrl blocks on the network, so it runs off the main thread.
					final String risposta = Utility.postFromUrl(contactUrl, nameValuePairs);
					// setResult and finish run on the UI thread through runOnUiThread.
					runOnUiThread(new Runnable() { public void run() {
					// The whole trimmed reply must equal this sentence; any other text, such as an
					// error page, takes the else branch.
					if (risposta.trim().compareTo(
							"Il tuo messaggio e' stato inviato con successo") == 0) {

						ActMessage.this.setResult(RESULT_OK, intent);
						finish();

					} else {

						// -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
						// can tell a refused or failed send from a cancel.
						ActMessage.this.setResult(-2, intent);
						finish();

					}
					}});
					}}.start();
				} else {
					Toast t = Toast.makeText(getApplicationContext(), "Riempire tutti i campi", Toast.LENGTH_LONG);
					t.show();
				}
			}
		};

		send.setOnClickListener(listenerSend);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The caller receives back the intent that started this activity.
				ActMessage.this.setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

	}

}
