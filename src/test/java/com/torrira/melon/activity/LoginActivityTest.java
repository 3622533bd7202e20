package com.torrira.melon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torrira.melon.AppTestSupport;
import com.torrira.melon.R;
import com.torrira.melon.TorriRaApp;
import com.torrira.melon.auth.AccountAuthenticatorService;
import com.torrira.melon.network.MelonRequestManager;
import com.torrira.melon.util.AccountManagerHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/** The account screens, reached from MainActivity's menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String SARI = "131170012345";
	private static final String BUDI = "131170067890";

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@After
	public void clearUser() {
		TorriRaApp.getUserBean().clear();
	}

	@Test
	public void emailLoginChecksFieldsAndPasswordThenStoresAccountAndOpensMain() {
		final String email = "j2." + System.nanoTime() + "@example.com";
		final boolean[] registered = {false};
		MelonRequestManager.getInstance(RuntimeEnvironment.getApplication()).registerEmailMelon(
				r -> registered[0] = true, e -> registered[0] = true, email, "secret12", null);
		AppTestSupport.waitFor(() -> registered[0]);
		LoginActivity login = openLogin(LoginActivity.REDIRECT_MY_PAGE);

		login.findViewById(R.id.button_login).performClick();
		assertEquals(login.getString(R.string.uname_pass_required), lastMessage());

		((EditText) login.findViewById(R.id.input_userid)).setText(email);
		((EditText) login.findViewById(R.id.input_password)).setText("wrong123");
		login.findViewById(R.id.button_login).performClick();
		AppTestSupport.waitFor(() -> ("Wrong e-mail or password for " + email + ".").equals(lastMessage()));

		((EditText) login.findViewById(R.id.input_password)).setText("secret12");
		login.findViewById(R.id.button_login).performClick();
		Intent main = waitForMain(login);
		assertEquals(LoginActivity.REDIRECT_MY_PAGE, main.getIntExtra("extra.MainActivity.redirect", -1));
		AccountManagerHelper accounts = AccountManagerHelper.getInstance();
		assertEquals(email, accounts.getAccount().name);
		assertEquals("account.melon", accounts.getAccountType());
		assertEquals(String.valueOf(TorriRaApp.getUserBean().getUsrUserID()), accounts.getUserData("user_data.user_id"));
	}

	@Test
	public void registerButtonOpensRegistrationThatChecksInputAndRefusesSameEmailTwice() {
		LoginActivity login = openLogin(LoginActivity.REDIRECT_HOME);
		login.findViewById(R.id.button_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		RegisterEmailActivity register = Robolectric.buildActivity(RegisterEmailActivity.class, next).setup().get();
		EditText email = (EditText) register.findViewById(R.id.input_email);
		EditText password = (EditText) register.findViewById(R.id.input_password);
		EditText confirm = (EditText) register.findViewById(R.id.input_confirm_password);
		String address = "j3." + System.nanoTime() + "@example.com";

		email.setText(address);
		password.setText("short");
		register.findViewById(R.id.button_register).performClick();
		assertEquals(register.getString(R.string.invalid_pass_length), String.valueOf(password.getError()));
		password.setText("secret12");
		confirm.setText("secret13");
		register.findViewById(R.id.button_register).performClick();
		assertEquals(register.getString(R.string.invalid_confirm_pass_match), String.valueOf(confirm.getError()));

		confirm.setText("secret12");
		register.findViewById(R.id.button_register).performClick();
		String sent = register.getString(R.string.success_register_email, address);
		AppTestSupport.waitFor(() -> sent.equals(lastMessage()));
		register.findViewById(R.id.button_register).performClick();
		AppTestSupport.waitFor(() -> register.getString(R.string.err_registered_user).equals(lastMessage()));
	}

	@Test
	public void forgotPasswordSendsNumberAndShowsServerAnswer() {
		LoginActivity login = openLogin(LoginActivity.REDIRECT_HOME);
		login.findViewById(R.id.button_forgot_pass).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText phone = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		phone.setText("081234567890");
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "A new password was sent by SMS to 081234567890".equals(lastMessage()));
	}

	@Test
	public void indiHomeDialogRefusesUnknownIdAndLogsInKnownId() {
		LoginActivity login = openLogin(LoginActivity.REDIRECT_HOME);
		enterIndiHome(login, "999");
		AppTestSupport.waitFor(() -> login.getString(R.string.network_error_403).equals(lastMessage()));
		assertNull(login.getSupportFragmentManager().findFragmentByTag("LoginActivity.IndiHomeDialogFragment"));

		enterIndiHome(login, SARI);
		waitForMain(login);
		assertEquals("sari@indihome.example", AccountManagerHelper.getInstance().getAccount().name);
		assertEquals("account.indihome", AccountManagerHelper.getInstance().getAccountType());
	}

	@Test
	public void facebookAndGoogleButtonsReachTheirStandInsWhichAreNotAvailable() {
		final List<String> log = new ArrayList<>();
		Timber.Tree tree = new Timber.HollowTree() {
			@Override
			public void e(String message, Object... args) {
				log.add(String.format(message, args));
			}
		};
		Timber.plant(tree);
		try {
			LoginActivity login = openLogin(LoginActivity.REDIRECT_HOME);
			login.findViewById(R.id.button_login_facebook).performClick();
			assertTrue(log.toString(), log.contains("Error: com.facebook.FacebookException: Facebook sign-in is not available here"));

			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			login.findViewById(R.id.button_login_google).performClick();
			AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			assertTrue(lastMessage(), lastMessage().startsWith("This Google service is not available here"));
			assertNull(AccountManagerHelper.getInstance().getAccount());
		} finally {
			Timber.uproot(tree);
		}
	}

	@Test
	public void logoutFromMainMenuRemovesAccountAndOffersLoginAgain() {
		TorriRaApp.setUserBean("j6@example.com", "", "j6", "A", 42, "aWQ=", false, false, false, true);
		AccountManagerHelper.getInstance().updateAccountData(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_logout).isVisible());

		shadowOf(main).clickMenuItem(R.id.action_logout);
		assertNull(AccountManagerHelper.getInstance().getAccount());
		assertEquals(0, TorriRaApp.getUserBean().getUsrUserID());
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_login).isVisible());
		assertFalse(menu.findItem(R.id.action_logout).isVisible());
	}

	@Test
	public void systemAddAccountOpensLoginAndAnswersWithTheNewAccount() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		final List<Bundle> answers = new ArrayList<>();
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle value) {
				answers.add(value);
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				answers.add(null);
			}
		}, AccountManagerHelper.ACCOUNT_TYPE, null, null, new Bundle());

		Intent intent = answers.get(0).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		enterIndiHome(login, BUDI);
		waitForMain(login);
		login.finish();
		assertEquals("budi@indihome.example", answers.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
	}

	/** MainActivity's menu item (not logged in) or its redirect (My page) opens the login screen. */
	private static LoginActivity openLogin(int redirect) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (redirect == LoginActivity.REDIRECT_MY_PAGE) {
			shadowOf(main).clickMenuItem(R.id.action_my_page);
		} else {
			shadowOf(main).clickMenuItem(R.id.action_login);
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drops the storage permission request that MainActivity made first
		}
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void enterIndiHome(LoginActivity login, String id) {
		login.findViewById(R.id.button_login_indihome).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment fragment = (DialogFragment) login.getSupportFragmentManager()
				.findFragmentByTag("LoginActivity.IndiHomeDialogFragment");
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(id);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	private static Intent waitForMain(LoginActivity login) {
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertNotNull(AccountManagerHelper.getInstance().getAccount());
		return main;
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
