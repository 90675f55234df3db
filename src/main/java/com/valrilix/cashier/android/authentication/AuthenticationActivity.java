/*
 * Signs a cashier in. The fragment collects a login, password and terminal ID, registers a fresh
 * RSA public key with the server, and on success passes the credentials and a private-key token to
 * CreatePinActivity. If the server answers with error code 152, the fragment instead checks the
 * same credentials with a balance and result-codes request and continues with the MD5 scheme. The
 * PIN screen's result comes back to the activity's onActivityResult, which stores a PIN-protected
 * secret in a new Android account and then opens MainActivity. The activity's own result to any
 * caller stays RESULT_CANCELED, set in onCreate.
 */
package com.valrilix.cashier.android.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrilix.cashier.BuildConfig;
import com.valrilix.cashier.R;
import com.valrilix.cashier.android.CashierApplication;
import com.valrilix.cashier.android.HTTPImplementation;
import com.valrilix.cashier.android.MainActivity;
import com.valrilix.cashier.android.authentication.utils.CryptoUtils;
import com.valrilix.cashier.android.authentication.utils.MD5Hash;
import com.valrilix.cashier.android.authentication.utils.QiwiSigner;
import com.valrilix.cashier.android.authentication.utils.RSAUtils;
import com.valrilix.cashier.android.database.DatabaseProvider;
import com.valrilix.cashier.android.fragments.ErrorDialog;
import com.valrilix.cashier.android.fragments.ProgressFragment;
import com.valrilix.cashier.android.genericactivities.DoneActionBarActivity;
import com.valrilix.cashier.android.networking.LogUtils;
import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.messages.agents.GetBalanceMessage;
import com.valrilix.cashier.android.networking.api.messages.persons.SetPublicKeyMessage;
import com.valrilix.cashier.android.networking.api.messages.system.GetResultCodesMessage;
import com.valrilix.cashier.android.networking.api.providers.CredentialsProvider;
import com.valrilix.cashier.android.responseparameters.GetBalanceToCashierBalanceResponseParameters;
import com.valrilix.cashier.android.responseparameters.GetResultCodesToDatabaseResponseParameters;
import com.valrilix.cashier.android.responseparameters.SetPublicKeyRequestParametersFromPublicKey;
import com.valrilix.cashier.android.utils.UDID;

import java.security.KeyPair;
import java.util.ArrayList;

import ru.ixvimex.android.requestloaders.IRequest;

public class AuthenticationActivity extends DoneActionBarActivity {

    /**
     * Request code that links the CreatePinActivity started in createAccount, through the
     * activity, back to onActivityResult.
     */
    private static final int ACTIVITY_RESULT_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so a caller sees a cancellation if the user leaves before an account is made;
        // nothing else in this class changes it.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.activity_single_fragment);

        // On recreation the fragment manager restores the existing fragment, so adding here again
        // would stack a second login form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, AuthenticationFragment.newInstance()).commit();
        }
    }

    /**
     * Forwards the action-bar Done to the fragment in R.id.content; the cast relies on that
     * container holding an AuthenticationFragment.
     */
    @Override
    public boolean onDoneActionBarButtonClicked() {
        ((AuthenticationFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onDoneActionBarButtonClicked();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, including backing out of the PIN screen, goes to the else branch and
        // swaps in a fresh, empty login form.
        if ((requestCode == ACTIVITY_RESULT_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            String login = data.getStringExtra(CreatePinActivity.KEY_LOGIN);
            String password = data.getStringExtra(CreatePinActivity.KEY_PASSWORD);
            String terminalID = data.getStringExtra(CreatePinActivity.KEY_TERMINAL);
            String pin = data.getStringExtra(CreatePinActivity.KEY_PIN);
            String algorithm = data.getStringExtra(CreatePinActivity.KEY_AUTH_ALGORITHM);

            Account a = new Account(login, getString(R.string.accountType));
            Bundle userdata = new Bundle();
            // The algorithm name written by createAccount decides what is stored. MD5 stores the
            // output of CryptoUtils built from MD5Hash.getHash(pin) and MD5Hash.toHex(password).
            // Any other value, here RSAMD5, stores the private-key token re-protected with the PIN
            // by RSAUtils.convertToken.
            if (CredentialsProvider.AuthenticationType.MD5.name().equals(algorithm)) {
                try {
                    String encrypted = CryptoUtils.encryptAesCfbNoPadding(MD5Hash.getHash(pin), MD5Hash.toHex(password));
                    userdata.putString(getString(R.string.accountPassword), encrypted);
                } catch (Exception ex) {
                    LogUtils.printStackTrace(ex);
                    throw new RuntimeException("Can't encrypt password");
                }
            } else {
                 String token = RSAUtils.convertToken(data.getStringExtra(CreatePinActivity.KEY_DEFAULT_CRYPTED_TOKEN), pin);
                 userdata.putString(getString(R.string.accountToken), token);
            }
            userdata.putString(getString(R.string.accountTerminalId), terminalID);
            userdata.putString(getString(R.string.authAlgorithm), algorithm);
            // addAccountExplicitly returns false when the account cannot be added, for example
            // when one with this name and type already exists; in that case nothing below runs and
            // the user stays on this screen.
            if (AccountManager.get(this).addAccountExplicitly(a, null, userdata)) {
                getContentResolver().delete(DatabaseProvider.RESET_URI, null, null);
                ((CashierApplication)getApplicationContext()).resetLock();

                // No reference to this QiwiSigner is kept, so constructing it with the new account
                // and PIN is its only effect here.
                new QiwiSigner(this, a, pin);
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the login screen, so going back from MainActivity does not
                // return to it.
                finish();
            }
        } else {
            // replace rather than add, so the old form and its typed values are discarded.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, AuthenticationFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onPause() {
        // resetLock runs on every pause, including when CreatePinActivity comes to the front.
        super.onPause();
        ((CashierApplication) getApplicationContext()).resetLock();
    }

    /**
     * Supplies the typed login and password to HTTPImplementation. It always reports MD5, even for
     * the public-key request; the RSAMD5 type is only recorded in the account data.
     */
    private static class StringCredentialsProvider implements CredentialsProvider {
        private final String mLogin;
        private final String mPassword;

        public StringCredentialsProvider(String login, String password) {
            this.mLogin = login;
            this.mPassword = password;
        }

        @Override
        public String getLogin() {
            return mLogin;
        }

        @Override
        public String getSecret() {
            return mPassword;
        }

        @Override
        public CredentialsProvider.AuthenticationType getAuthenticationType() {
            return CredentialsProvider.AuthenticationType.MD5;
        }
    }

    /**
     * Overrides only the terminal ID with the typed value; the other terminal details come from
     * the application-level provider built from the context.
     */
    private static class StringTerminalDescriptionProvider extends HTTPImplementation.ApplicationTerminalDescriptionProvider {
        private final String mTerminalID;

        public StringTerminalDescriptionProvider(String terminalID, Context c) {
            super(c);
            mTerminalID = terminalID;
        }

        @Override
        public String getTerminalID() {
            return mTerminalID;
        }
    }

    public static class AuthenticationFragment extends Fragment {
        /**
         * setRetainInstance keeps this instance across configuration changes, so the listeners
         * created in onDoneActionBarButtonClicked keep calling into the fragment the activity
         * shows.
         */
        public final static AuthenticationFragment newInstance() {
            AuthenticationFragment f = new AuthenticationFragment();
            f.setRetainInstance(true);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_authentication, container, false);

            ((EditText) v.findViewById(R.id.terminalID)).setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The IME Done key on the terminal field submits the form the same way
                            // as the action-bar button.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                onDoneActionBarButtonClicked();
                                return true;
                            }
                            return false;
                        }
                    });

            // The button is visible only in the build flavor named evotor, and it opens
            // WebActivity.
            v.findViewById(R.id.evotorButton).setVisibility("evotor".equals(BuildConfig.FLAVOR) ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.evotorButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), WebActivity.class));
                }
            });

            ((TextView) v.findViewById(R.id.serial)).setText(UDID.getId(inflater.getContext()));

            return v;
        }

        public void onDoneActionBarButtonClicked() {
            final String login = ((EditText) getView().findViewById(R.id.login)).getText().toString();
            final String password = ((EditText) getView().findViewById(R.id.password)).getText().toString();
            final String terminalID = ((EditText) getView().findViewById(R.id.terminalID)).getText().toString();

            // infoOk is computed first and each empty field then gets its own error, so all
            // missing fields are flagged in one pass instead of stopping at the first.
            boolean infoOk = (!TextUtils.isEmpty(login)) && (!TextUtils.isEmpty(password)) && (!TextUtils.isEmpty(terminalID));

            if (TextUtils.isEmpty(login)) {
                ((EditText) getView().findViewById(R.id.login)).setError(getString(R.string.errorEmptyLogin));
            }

            if (TextUtils.isEmpty(password)) {
                ((EditText) getView().findViewById(R.id.password)).setError(getString(R.string.errorEmptyPassword));
            }

            if (TextUtils.isEmpty(terminalID)) {
                ((EditText) getView().findViewById(R.id.terminalID)).setError(getString(R.string.errorEmptyTerminalID));
            }

            if (infoOk) {
                // A new key pair is made on each submission. The listeners capture the private
                // half, and it becomes the account token only after the server accepts the public
                // half.
                final KeyPair keyPair = RSAUtils.generateRSA();
                String base64PublicKey = RSAUtils.getBase64PublicKey(keyPair);

                SetPublicKeyMessage setKeyMessage = new SetPublicKeyMessage(new SetPublicKeyRequestParametersFromPublicKey(base64PublicKey));

                HTTPImplementation implementation = new HTTPImplementation(new StringCredentialsProvider(login, password), new StringTerminalDescriptionProvider(terminalID, getActivity()));

                implementation.setMessages(setKeyMessage);
                ProgressFragment p = ProgressFragment.newInstance(implementation);
                p.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
                    @Override
                    public void onResultsLoaded(IRequest request) {
                        HTTPImplementation impl = (HTTPImplementation) request;

                        // errorCode stays 0 unless the first collected exception is an
                        // XmlProtocolException; later exceptions are not inspected.
                        int errorCode = 0;
                        ArrayList<Exception> wholeRequestExceptions = impl.getWholeRequestExceptions();
                        if ((wholeRequestExceptions.size() > 0) && (wholeRequestExceptions.get(0) instanceof XmlProtocolException)) {
                            errorCode = ((XmlProtocolException) wholeRequestExceptions.get(0)).getErrorCode();
                        }
                            // An empty exception list means the public key was registered, so the
                            // account uses RSAMD5.
                            if (wholeRequestExceptions.isEmpty()) {
                                createAccount(keyPair, impl, CredentialsProvider.AuthenticationType.RSAMD5);
                            } else {
                            // Code 152 triggers a second check of the same credentials, which
                            // creates an MD5 account on success. The key pair is still passed
                            // along, but onActivityResult ignores its token for MD5.
                            if (errorCode == 152) {
                                checkBalanceForPassCheck(keyPair, login, password, terminalID);
                            } else {
                                ErrorDialog.getInstance(wholeRequestExceptions.get(0)).show(getFragmentManager());
                            }
                        }
                    }

                    @Override
                    public void onError(IRequest request, Exception error) {
                        LogUtils.printStackTrace(error);
                        ErrorDialog.getInstance(error).show(getFragmentManager());
                    }
                });
                p.show(getFragmentManager());
            }
        }

        /**
         * Reads the credentials back from the finished request rather than from the form, so the
         * values passed on are exactly those sent to the server.
         */
        private void createAccount(KeyPair keyPair, HTTPImplementation impl, CredentialsProvider.AuthenticationType authType) {
            String login = impl.getCredentialsProvider().getLogin();
            String password = impl.getCredentialsProvider().getSecret();
            String terminalID = impl.getTerminalDescriptionProvider().getTerminalID();

            // RSAUtils turns the private key into a token here; onActivityResult later protects it
            // with the PIN through convertToken.
            String token = RSAUtils.privateKeyToToken(keyPair.getPrivate(), "");

            Bundle bundle = new Bundle();
            bundle.putString(CreatePinActivity.KEY_TERMINAL, terminalID);
            bundle.putString(CreatePinActivity.KEY_LOGIN, login);
            bundle.putString(CreatePinActivity.KEY_PASSWORD, password);
            bundle.putString(CreatePinActivity.KEY_AUTH_ALGORITHM, authType.name());
            bundle.putString(CreatePinActivity.KEY_DEFAULT_CRYPTED_TOKEN, token);

            Intent intent = new Intent(getActivity(), CreatePinActivity.class);
            intent.putExtras(bundle);
            // Started from the activity, not the fragment, so the result arrives in
            // AuthenticationActivity.onActivityResult with this request code.
            getActivity().startActivityForResult(intent, ACTIVITY_RESULT_REQUEST_CODE);
        }

        private void checkBalanceForPassCheck(final KeyPair keyPair, String login, String password, String terminalID) {
            // Both messages travel in one request; their response-parameter objects get the
            // activity or its content resolver to handle the replies.
            GetBalanceMessage balanceMessage = new GetBalanceMessage(new GetBalanceToCashierBalanceResponseParameters(getActivity()));
            GetResultCodesMessage resultCodesMessage = new GetResultCodesMessage(new GetResultCodesToDatabaseResponseParameters(getActivity().getContentResolver()));

            HTTPImplementation authImplementation = new HTTPImplementation(new StringCredentialsProvider(login, password), new StringTerminalDescriptionProvider(terminalID, getActivity()));
            authImplementation.setMessages(balanceMessage, resultCodesMessage);
            ProgressFragment resultFragment = ProgressFragment.newInstance(authImplementation);
            resultFragment.setOnResultsLoadedListener(new ProgressFragment.OnResultsLoaded() {
                @Override
                public void onResultsLoaded(IRequest authImpl) {
                    HTTPImplementation impl = (HTTPImplementation) authImpl;
                    int errorCode = 0;
                    ArrayList<Exception> wholeRequestExceptions = impl.getWholeRequestExceptions();
                    if ((wholeRequestExceptions.size() > 0) && (wholeRequestExceptions.get(0) instanceof XmlProtocolException)) {
                        errorCode = ((XmlProtocolException) wholeRequestExceptions.get(0)).getErrorCode();
                    }
                    // Any exception here is shown regardless of its code, and no account is
                    // created.
                    if (wholeRequestExceptions.isEmpty()) {
                        createAccount(keyPair, impl, CredentialsProvider.AuthenticationType.MD5);
                    } else {
                        ErrorDialog.getInstance(wholeRequestExceptions.get(0)).show(getFragmentManager());
                    }
                }

                @Override
                public void onError(IRequest authImpl, Exception error) {
                    ErrorDialog.getInstance(error).show(getFragmentManager());
                }
            });
            resultFragment.show(getFragmentManager());
        }
    }
}
