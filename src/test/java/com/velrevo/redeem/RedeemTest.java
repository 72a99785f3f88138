/*
 * Tests the redeem flow: the options list opened from Main, the transfer form with its charge
 * arithmetic and rules, the barcode upload through a test gallery provider, and the transfer
 * history with WhatsApp sharing. The helpers build on each other: openOption opens the list and
 * taps an option's row to reach RedeemActivity, form waits for the transfer fragment to load, and
 * transfer types coins and returns the toast. Backend users' balance, status and transfers are set
 * directly before each action and checked afterwards.
 */
package com.velrevo.redeem;

import static com.velrevo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevo.Harness;
import com.velrevo.Main;
import com.velrevo.R;
import com.velrevo.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The redeem options, the transfer form with its rules, and the transfer history. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    @Test
    public void redeemTileListsTheDomesticOptionsAndARowOpensTheTransferWithThatOption() {
        Harness.signIn();
        Main main = Harness.open(new Intent(Harness.app(), Main.class));
        main.findViewById(R.id.layoutRedeem).performClick();
        RedeemDetailActivity detail = Harness.follow(RedeemDetailActivity.class);
        ListView list = detail.findViewById(R.id.listView);
        Harness.waitUntil(() -> list.getAdapter() != null);
        // The domestic list holds two options.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows the option's name and its rate line.
        assertEquals("Mobile Recharge\n10 INR = 1000 Coin\n", Harness.texts(row));

        row.findViewById(R.id.linearLayout).performClick();
        Intent next = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(RedeemActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries every field of the option as a string extra. Joining them
        // lets one assertion compare them all.
        assertEquals("Mobile Recharge|10|1000|1|fixed|INR|500|5000|0", String.join("|",
                next.getStringExtra("name"), next.getStringExtra("rate"), next.getStringExtra("point"),
                next.getStringExtra("charge"), next.getStringExtra("charge_type"), next.getStringExtra("currency"),
                next.getStringExtra("min_point"), next.getStringExtra("max_point"), next.getStringExtra("isInternational")));
        RedeemActivity redeem = Harness.open(next);
        assertEquals("Mobile Recharge", ((TextView) redeem.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void verifiedUserTransfersCoinsAndTheScreenReopensOnHistoryWithTheNewBalance() {
        Backend.User user = Harness.signIn();
        // Sets the balance before opening the form so the screen shows it.
        user.balance = 5000;
        View form = form(openOption("Mobile Recharge"));
        // Mobile Recharge has a fixed charge of 1 INR.
        assertTrue(Harness.texts(form).contains("Transaction Charges are 1 INR"));
        verifyMobile(form);
        // Verifying the mobile sets the user's mobileStatus to "1" on the backend.
        assertEquals("1", user.mobileStatus);

        ((EditText) form.findViewById(R.id.etPoint)).setText("1500");
        form.findViewById(R.id.btnTransfer).performClick();
        RedeemActivity reopened = Harness.follow(RedeemActivity.class);
        // The balance drops by the coins sent: 5000 − 1500 = 3500.
        assertEquals(3500, user.balance);
        assertEquals(1, user.transfers.size());
        Backend.Transfer t = user.transfers.get(0);
        // 1500 coins at 1000 coins = 10 INR gives 15.00. Subtracting the fixed 1.00 charge leaves
        // 14.00. The account is the user's mobile.
        assertEquals("pending|1500|15.00|1.00|14.00|" + user.mobile,
                String.join("|", t.status, t.point, t.amount, t.charge_amount, t.final_amount, t.account_id));
        assertTrue(Harness.toast().contains("is pending"));
        // The reopened screen shows pager page 1, not page 0.
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("3500", ((TextView) reopened.findViewById(R.id.txtBalance)).getText().toString());
    }

    @Test
    public void typedCoinsShowTheAmountAfterAPercentageOrAFixedCharge() {
        Harness.signIn();
        View paytm = form(openOption("Paytm"));
        ((EditText) paytm.findViewById(R.id.etPoint)).setText("1500");
        // For Paytm, 1500 coins are 15.0 INR, the 2% charge is 0.3, and the final amount is 15.0 −
        // 0.3 = 14.7.
        assertEquals("1500.0 Coin = 15.0 INR", text(paytm, R.id.txtNote));
        assertEquals("Final amount are 14.7 INR", text(paytm, R.id.txtFinalAmount));
        assertEquals("Final charges are 0.3 INR", text(paytm, R.id.txtFinalCharge));
        assertEquals("Transaction Charges are 2%", text(paytm, R.id.txtChargesNote));

        View recharge = form(openOption("Mobile Recharge"));
        ((EditText) recharge.findViewById(R.id.etPoint)).setText("1500");
        // With the fixed 1 INR charge, the same 15.0 INR leaves 14.0.
        assertEquals("Final amount are 14.0 INR", text(recharge, R.id.txtFinalAmount));
        assertEquals("Final charges are 1.0 INR", text(recharge, R.id.txtFinalCharge));
        ((EditText) recharge.findViewById(R.id.etPoint)).setText("");
        assertEquals("1000 Coin = 10 INR", text(recharge, R.id.txtNote));
        assertEquals("Final amount are 0 INR", text(recharge, R.id.txtFinalAmount));
    }

    @Test
    public void transferChecksRefuseWithTheirMessageAndSendNothing() {
        Backend.User user = Harness.signIn();
        user.balance = 6000;
        View form = form(openOption("Mobile Recharge"));
        // The id field comes filled with the user's mobile. It is saved here so it can be put back
        // after the empty case.
        EditText id = form.findViewById(R.id.etId);
        String mobile = id.getText().toString();
        id.setText("");
        assertEquals("Please Enter the Mobile Recharge ID", transfer(form, "1000"));
        id.setText(mobile);
        assertEquals("Please Enter the Coin", transfer(form, ""));
        // The coins are valid, but the mobile has not been verified yet.
        assertEquals("You need to verify your Mobile Number.", transfer(form, "1000"));
        // A five-digit id is refused when the user taps to verify.
        id.setText("12345");
        form.findViewById(R.id.txtMobileMessage).performClick();
        assertEquals("Please enter the valid mobile number.", Harness.toast());
        id.setText(mobile);
        verifyMobile(form);

        // 7000 is above the 6000 balance. The balance is checked before the 5000 maximum.
        assertEquals("You Don't Have a enough credit in your wallet.", transfer(form, "7000"));
        // 5500 fits the balance but is over the option's maximum.
        assertEquals("Maximum Transfer Coin is: 5000", transfer(form, "5500"));
        assertEquals("Minimum Transfer Coin is: 500", transfer(form, "100"));
        // An eleven-digit count gets its own message.
        assertEquals("Please Enter a Valid Coin", transfer(form, "99999999999"));
        // None of the refused attempts reached the backend.
        assertTrue(user.transfers.isEmpty());
        assertEquals(6000, user.balance);

        // Only the backend balance changes. The screen still holds 6000, so its local checks pass
        // and the server refuses the transfer.
        user.balance = 100;
        transfer(form, "1000");
        Harness.waitUntil(() -> Harness.dialog().contains("enough Coin"));
        assertTrue(user.transfers.isEmpty());
        // After the refusal, the screen's balance shows the server's 100.
        assertEquals("100", ((TextView) ((Activity) form.getContext()).findViewById(R.id.txtBalance)).getText().toString());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void barcodeIsPickedFromTheGalleryAndUploadedOnce() throws IOException {
        Backend.User user = Harness.signIn();
        // Writes the PNG bytes below into the app's cache so there is a real file to pick.
        File png = new File(Harness.app().getCacheDir(), "barcode.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        }
        // Gallery returns this path for any query, and registering it under the MediaStore
        // authority sends the form's media lookups to it.
        Gallery.path = png.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        RedeemActivity redeem = openOption("Paytm");
        View form = form(redeem);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutBarcode).getVisibility());
        // Paytm forms show the barcode section, starting with the not-yet-verified label.
        assertEquals("Barcode Need to Verify", text(form, R.id.txtPhotoName));
        // Tapping upload before picking a barcode gives a dialog, not a request.
        form.findViewById(R.id.imageViewUpload).performClick();
        assertTrue(Harness.dialog().contains("Please select the barcode first"));
        ShadowDialog.getLatestDialog().dismiss();

        form.findViewById(R.id.lblPhotoName).performClick();
        Intent pick = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a media image URI as the pick result. Gallery turns it into the file path shown
        // next.
        shadowOf(redeem).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        assertEquals(png.getAbsolutePath(), text(form, R.id.txtPhotoName));
        Dialog reading = ShadowDialog.getLatestDialog();
        // Waits for the dialog shown while the image is read to close before uploading.
        Harness.waitUntil(() -> !reading.isShowing());

        form.findViewById(R.id.imageViewUpload).performClick();
        Harness.waitUntil(() -> Harness.dialog().contains("Barcode uploaded"));
        // The upload sets barcodeStatus to "1" and stores the photo on the backend.
        assertEquals("1", user.barcodeStatus);
        assertFalse(user.barcodePhoto.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        // Once a barcode is uploaded, picking again is refused.
        form.findViewById(R.id.lblPhotoName).performClick();
        assertTrue(Harness.dialog().contains("Barcode already uploaded"));
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void historyListsTheTransfersAndSharesOneOnWhatsApp() {
        Backend.User user = Harness.signIn();
        // Transfers are added straight to the backend, so the history shows them without going
        // through the form.
        user.transfers.add(transferOf(user, "TXN90000001", "pending", ""));
        user.transfers.add(transferOf(user, "TXN90000002", "reject", "Wrong account"));
        RedeemActivity redeem = openOption("Paytm");
        ListView list = fragment(redeem, RedeemHistoryFragment.class).getView().findViewById(R.id.listView);
        Harness.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 holds the transfer added last, the rejected one.
        View rejected = list.getAdapter().getView(0, null, list);
        String rejectedText = Harness.texts(rejected);
        assertTrue(rejectedText, rejectedText.contains("Your Transaction is Rejected\nReject Reason: Wrong account"));
        assertTrue(rejectedText.contains("Transaction ID TXN90000002"));
        assertTrue(Harness.texts(list.getAdapter().getView(1, null, list)).contains("Your Transaction is Pending"));

        rejected.findViewById(R.id.layoutWhatsApp).performClick();
        // With no com.whatsapp package installed, sharing shows a dialog instead of starting
        // anything.
        assertTrue(Harness.dialog().contains("WhatsApp Not Found In your Phone"));
        ShadowDialog.getLatestDialog().dismiss();

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package with that name is enough for the share to go ahead.
        shadowOf(Harness.app().getPackageManager()).installPackage(whatsApp);
        rejected.findViewById(R.id.layoutWhatsApp).performClick();
        Intent chooser = shadowOf(Harness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND aimed at com.whatsapp.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The shared text carries the transaction id, the amount, the mobile and the wallet name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("TransactionId: TXN90000002\nAmount: 15.00\nMobileNo: "
                + user.mobile + "\nWallet: Paytm"));
    }

    /** Opens the options list as Main's tile does, taps the option's row and opens the transfer screen it starts. */
    private static RedeemActivity openOption(String name) {
        // Uses the same name and type extras as Main's tile.
        Intent intent = new Intent(Harness.app(), RedeemDetailActivity.class).putExtra("name", "Redeem").putExtra("type", "domestic");
        RedeemDetailActivity detail = Harness.open(intent);
        ListView list = detail.findViewById(R.id.listView);
        Harness.waitUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The match needs the whole first line to equal the name, so a name that is only a
            // prefix of a longer one does not match.
            if (Harness.texts(row).startsWith(name + "\n")) row.findViewById(R.id.linearLayout).performClick();
        }
        return Harness.follow(RedeemActivity.class);
    }

    /** The transfer form, once its charges have loaded. */
    private static View form(RedeemActivity redeem) {
        View form = fragment(redeem, RedeemFragment.class).getView();
        // The mobile label starts with "*" once loaded; verifyMobile later waits for "*Verified".
        Harness.waitUntil(() -> text(form, R.id.txtMobileMessage).startsWith("*"));
        return form;
    }

    private static Fragment fragment(RedeemActivity redeem, Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        // Polls the fragment manager until a fragment of the type has a view. If several match,
        // the last one is kept.
        Harness.waitUntil(() -> {
            for (Fragment f : redeem.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return found[0];
    }

    private static void verifyMobile(View form) {
        form.findViewById(R.id.txtMobileMessage).performClick();
        // The label turns into "*Verified" once the server accepts the mobile.
        Harness.waitUntil(() -> text(form, R.id.txtMobileMessage).equals("*Verified"));
    }

    /** Types the coins, taps Transfer and returns the toast it shows. */
    private static String transfer(View form, String coins) {
        ((EditText) form.findViewById(R.id.etPoint)).setText(coins);
        // The form shows a toast when a check refuses. The server-refusal case also shows a
        // dialog, which the caller waits for.
        form.findViewById(R.id.btnTransfer).performClick();
        return Harness.toast();
    }


    private static Backend.Transfer transferOf(Backend.User user, String transactionId, String status, String reason) {
        // Builds a domestic Paytm transfer whose figures fit the 2% charge: 1500 coins, 15.00 INR,
        // 0.30 charge, 14.70 final.
        Backend.Transfer t = new Backend.Transfer();
        t.domestic = true;
        t.name = "Paytm";
        t.point = "1500";
        t.amount = "15.00";
        t.charge = "2";
        t.charge_type = "percentage";
        t.charge_amount = "0.30";
        t.final_amount = "14.70";
        t.account_id = user.mobile;
        t.transaction_id = transactionId;
        t.request_date = "2024-01-02 10:00:00";
        t.status = status;
        t.reason = reason;
        return t;
    }

    /** The phone's gallery: answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses the caller's projection and holds one row with the path as its only
            // value, whatever the URI asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG image type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
