/*
 * Robolectric tests for ServiceFormActivity. It builds a catalogue item's form from a template
 * reply into rootLayout, tags each field view with its template id (F01, E001…) and adds the
 * submit button last. form() opens an item through the ServicesTest catalogue helpers and waits
 * for that button. Tests fill fields by tag, submit, and read the stored application from U1001's
 * applications array, where the newest is at index 0. The Gallery provider stands behind the
 * content URI used by the photo field, and items with shipment add a parcel screen before
 * applying.
 */
package com.norvovex.app.hro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.norvovex.app.utils.CheckBoxGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Applying for a service item through its form: plain, with a photo, and with shipment details. */
public class ServiceFormTest extends HroTestBase {

	/** The host's gallery: one picked image, its file path in the DATA column. */
	public static class Gallery extends HostProvider {
		/**
		 * Static, so a test sets the file before registering the provider. query and openFile both
		 * read it.
		 */
		static File picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column holding the file path lets code that turns a content URI into a
			// path find the picked file.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	/** Opens the form of the catalogue item shown under this name, its template built. */
	private ServiceFormActivity form(String name) throws Exception {
		ServicesActivity services = ServicesTest.catalogue(this);
		ServicesTest.item(services, name).performClick();
		ServiceFormActivity form = next(services, ServiceFormActivity.class);
		// A non-null submit button means the template reply has been built into the form.
		waitFor(() -> submit(form) != null);
		return form;
	}

	private static View tagged(Activity a, String tag) {
		// Looks up a form field anywhere in the window by its template id.
		return a.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** The button the template reply adds last to rootLayout. */
	private static Button submit(Activity a) {
		LinearLayout root = (LinearLayout) a.findViewById(R.id.rootLayout);
		// If the last child is a group whose first child is a Button, that button is returned;
		// otherwise null. getChildAt(-1) on an empty root is null too, so this also covers the
		// time before the template arrives.
		View last = root.getChildAt(root.getChildCount() - 1);
		return last instanceof ViewGroup && ((ViewGroup) last).getChildAt(0) instanceof Button ? (Button) ((ViewGroup) last).getChildAt(0) : null;
	}

	private static void tap(View v) {
		// Clicks, then runs the posted main-looper work so its effects are visible.
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject newest() throws Exception {
		return backend.user("U1001").getJSONArray("applications").getJSONObject(0);
	}

	@Test
	public void formOfEveryElementTypeSendsTheChosenValuesAndOpensTheProgress() throws Exception {
		ServiceFormActivity form = form("Employment Certificate");
		assertEquals(text(R.string.btn_submit), submit(form).getText().toString());
		RadioGroup purpose = (RadioGroup) tagged(form, "F01");
		assertEquals(3, purpose.getChildCount());
		// The second choice is sent as "Bank loan".
		tap(purpose.getChildAt(1));
		CheckBoxGroup languages = (CheckBoxGroup) tagged(form, "F02");
		// The ticked boxes' values are sent joined with "&&&", as the F02 assert shows.
		tap(languages.getChildAt(1));
		tap(languages.getChildAt(0));
		EditText copies = (EditText) tagged(form, "F03");
		// F03 is prefilled with "1" and disabled, yet its value is still sent.
		assertEquals("1", copies.getText().toString());
		assertFalse(copies.isEnabled());
		assertEquals("Ask your HR for special requests", ((EditText) tagged(form, "F04")).getHint().toString());
		tap(submit(form));
		WorkProgressActivity progress = next(form, WorkProgressActivity.class);
		assertEquals(text(R.string.submitSuccess), toast());
		assertEquals("P105", progress.getIntent().getSerializableExtra("todoItemId"));
		JSONObject contents = newest().getJSONObject("contents");
		assertEquals("Bank loan", contents.getString("F01"));
		assertEquals("English&&&Chinese", contents.getString("F02"));
		assertEquals("1", contents.getString("F03"));
		assertEquals("", contents.getString("F04"));
		// With no photo uploaded, the attachment F05 holds the string "null".
		assertEquals("null", newest().getJSONObject("attachment").getString("F05"));
		assertEquals(0, newest().getInt("status"));
	}

	@Test
	public void photoPickedFromTheGalleryIsUploadedShownAndSent() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "idcard.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
		Gallery.picked = picked;
		Robolectric.setupContentProvider(Gallery.class, "media");
		// As on the second form opened in the process: its three choices get the generated ids 4-6,
		// and the photo field is the template's element 4.
		((AtomicInteger) field(View.class, "sNextGeneratedId").get(null)).set(4);
		ServiceFormActivity form = form("Employment Certificate");
		ImageView photo = (ImageView) tagged(form, "F05");
		assertEquals(R.drawable.uploadimg, shadowOf(photo.getDrawable()).getCreatedFromResId());
		tap(photo);
		assertEquals(View.VISIBLE, form.findViewById(R.id.uploadLayout).getVisibility());
		// While the upload panel is open, submitting is disabled.
		assertFalse(submit(form).isEnabled());
		click(form, R.id.selectImage);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		// The gallery pick is an ACTION_GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, nextIntent(form).getAction());
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The panel's preview now shows the picked image rather than the placeholder.
		assertNotEquals(R.drawable.uploadimg, shadowOf(((ImageView) form.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
		// An upload that fails is not taken as done: the panel stays to upload again.
		backend.stop();
		click(form, R.id.uploadImage);
		waitFor(() -> text(R.string.error_code_0).equals(toast()));
		// The photo field keeps the uploaded URL in its content description, so null means no
		// upload was recorded.
		assertNull(photo.getContentDescription());
		assertEquals(View.VISIBLE, form.findViewById(R.id.uploadLayout).getVisibility());
		backend.start();
		click(form, R.id.uploadImage);
		waitFor(() -> photo.getContentDescription() != null);
		String url = photo.getContentDescription().toString();
		assertTrue(url, url.startsWith("http://m.service.example:8888/uploads/"));
		// The stored upload is byte for byte the picked file, found by the URL part from
		// "uploads/" onward.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.files.get(url.substring(url.indexOf("uploads/"))));
		assertEquals(View.GONE, form.findViewById(R.id.uploadLayout).getVisibility());
		// The picture is downloaded from the URL the server answered.
		waitFor(() -> {
			pass(100);
			return photo.getDrawable().getIntrinsicWidth() == 2;
		});
		tap(submit(form));
		next(form, WorkProgressActivity.class);
		assertEquals(url, newest().getJSONObject("attachment").getString("F05"));
	}

	@Test
	public void itemWithShipmentAsksForTheParcelBeforeApplying() throws Exception {
		ServiceFormActivity form = form("Social Security Card Reissue");
		// An item with shipment labels its button "next" and opens ServiceSubmitActivity in place
		// of submitting.
		assertEquals(text(R.string.next), submit(form).getText().toString());
		tap(((RadioGroup) tagged(form, "F01")).getChildAt(0));
		tap(submit(form));
		ServiceSubmitActivity parcel = next(form, ServiceSubmitActivity.class);
		waitFor(() -> submit(parcel) != null);
		// The parcel screen hides the form's F01 container, leaving the express fields.
		assertEquals(View.GONE, ((View) tagged(parcel, "F01").getParent()).getVisibility());
		((EditText) tagged(parcel, "E001")).setText("SF9876543210");
		tap(((CheckBoxGroup) tagged(parcel, "E002")).getChildAt(0));
		tap(submit(parcel));
		WorkProgressActivity progress = next(parcel, WorkProgressActivity.class);
		// Applying finishes both the parcel screen and the form underneath it.
		assertTrue(parcel.isFinishing() && form.isFinishing());
		waitFor(() -> progress.findViewById(R.id.rl_express).getVisibility() == View.VISIBLE);
		// The progress screen shows the express number after its label.
		assertEquals(text(R.string.express) + "SF9876543210", shown(progress, R.id.tv_express));
		JSONObject app = newest();
		assertEquals("Lost", app.getJSONObject("contents").getString("F01"));
		assertEquals("HR office", app.getJSONObject("contents").getString("F02"));
		assertEquals("ID card copy", app.getString("expressData"));
	}

	/** An application of the item opened meanwhile elsewhere: the server refuses the submit. */
	private JSONObject openedMeanwhile(String itemId) throws Exception {
		// Copies the newest application through a toString round trip and makes it an open
		// application (status 0, id P105) of the given item. The server then refuses a new submit
		// for that item.
		JSONObject open = new JSONObject(newest().toString()).put("id", "P105").put("itemId", itemId).put("status", 0);
		backend.user("U1001").getJSONArray("applications").put(open);
		return open;
	}

	@Test
	public void refusedSubmitCanBeSentAgain() throws Exception {
		ServiceFormActivity form = form("Employment Certificate");
		JSONObject open = openedMeanwhile("I101");
		tap(submit(form));
		waitFor(() -> text(R.string.error_code_0).equals(toast()));
		// Setting the copy's status to 4 makes the next submit of the same form succeed.
		open.put("status", 4);
		tap(submit(form));
		next(form, WorkProgressActivity.class);
		assertEquals(text(R.string.submitSuccess), toast());
	}

	/** The parcel fields in the other order; the refused submit goes on the second press. */
	@Test
	public void parcelFieldsInEitherOrderAreSentAfterARefusal() throws Exception {
		// Swaps the first two expressData entries of template I102, so the parcel fields arrive in
		// the other order.
		JSONArray express = backend.data.getJSONObject("serviceTemplates").getJSONObject("I102").getJSONArray("expressData");
		Object parcelNo = express.get(0);
		express.put(0, express.get(1)).put(1, parcelNo);
		ServiceFormActivity form = form("Social Security Card Reissue");
		tap(((RadioGroup) tagged(form, "F01")).getChildAt(0));
		tap(submit(form));
		ServiceSubmitActivity parcel = next(form, ServiceSubmitActivity.class);
		waitFor(() -> submit(parcel) != null);
		((EditText) tagged(parcel, "E001")).setText("SF9876543210");
		tap(((CheckBoxGroup) tagged(parcel, "E002")).getChildAt(0));
		JSONObject open = openedMeanwhile("I102");
		tap(submit(parcel));
		waitFor(() -> text(R.string.error_code_0).equals(toast()));
		open.put("status", 4);
		tap(submit(parcel));
		next(parcel, WorkProgressActivity.class);
		assertEquals("SF9876543210", newest().getString("expressNo"));
		assertEquals("ID card copy", newest().getString("expressData"));
	}

	@Test
	public void closingThePhotoOverlayLeavesTheFormSubmittable() throws Exception {
		ServiceFormActivity form = form("Employment Certificate");
		tap(tagged(form, "F05"));
		click(form, R.id.uploadImage);
		assertEquals(text(R.string.please_choose_image), toast());
		click(form, R.id.btnClose);
		assertEquals(View.GONE, form.findViewById(R.id.uploadLayout).getVisibility());
		// Closing the panel without uploading re-enables submitting.
		assertTrue(submit(form).isEnabled());
	}

	@Test
	public void itemAppliedForMeanwhileIsRefusedAndItsFormCloses() throws Exception {
		ServicesActivity services = ServicesTest.catalogue(this);
		// An open application of I101 already exists when the form opens, so the form toasts
		// IsOperated and finishes before building any field.
		backend.user("U1001").getJSONArray("applications").put(new JSONObject(newest().toString()).put("id", "P105").put("itemId", "I101").put("status", 0));
		ServicesTest.item(services, "Employment Certificate").performClick();
		ServiceFormActivity form = next(services, ServiceFormActivity.class);
		waitFor(() -> text(R.string.IsOperated).equals(toast()));
		assertTrue(form.isFinishing());
		assertNull(tagged(form, "F01"));
	}
}
