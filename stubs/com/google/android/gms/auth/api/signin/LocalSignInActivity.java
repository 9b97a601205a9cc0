// Stand-in for Google's sign-in screen: signs in one local account at once, with no Google server,
// and returns it as RESULT_OK. The account is read from the System properties standin.account.id,
// standin.account.email and standin.account.name (defaults "1001", "user@localhost",
// "Local User"). Declared in the manifest with no UI (Theme.NoDisplay).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {

    static final String EXTRA_ID = "standin.account.id";
    static final String EXTRA_EMAIL = "standin.account.email";
    static final String EXTRA_NAME = "standin.account.name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent()
                .putExtra(EXTRA_ID, System.getProperty(EXTRA_ID, "1001"))
                .putExtra(EXTRA_EMAIL, System.getProperty(EXTRA_EMAIL, "user@localhost"))
                .putExtra(EXTRA_NAME, System.getProperty(EXTRA_NAME, "Local User"));
        setResult(RESULT_OK, data);
        finish();
    }
}
