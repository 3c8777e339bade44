/*
 * Runs a dialog screen for creating, editing or viewing a diary baby event, which holds a note, an
 * event time and an optional image. Callers open it through startNew or startWithEvent, which pass
 * the event as an intent extra; setupContent reads that extra, measures the layout and binds the
 * views. Picking an image is handled by a lazily created ShareHelper, whose listener writes the
 * shared fields bitmap and pickedUri and refreshes the preview. saveAndClose uploads a newly
 * picked bitmap before it stores the note, while saveImage exports the current image to the device
 * gallery on a worker thread. The event, note text and picked uri are carried across activity
 * recreation through the instance-state bundle.
 */
package simple.babytracker.newbornfeeding.babycare.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.text.StringDecoder;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.StorageReference;

import app.babycare.BabyImageStorage;
import app.babycare.BabyManager;
import app.babycare.BabyRepository;
import app.babycare.Sentinels;
import app.prefs.BobyTrackerPrefs;
import app.share2.BitmapHelper;
import app.share2.ShareHelper;
import app.util.DatePickerFactory;
import app.util.DateTimeUtils;
import app.util.DrawableUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Date;

import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;

public class DiaryDialogActivity extends EventDialogActivity
		implements View.OnClickListener {

	/**
	 * Bundle key under which pickedUri is saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String CONTENT_KEY = StringDecoder.decode("", "");
	/**
	 * The event being shown; when it is null, most methods return early and setupContent or
	 * onRestoreInstanceState close the screen.
	 */
	private DiaryBabyEventVo babyEvent;
	/**
	 * Last uri reported by the picker, kept so the bitmap can be decoded again after the activity
	 * is recreated.
	 */
	private Uri pickedUri;
	private CardView imageCard;
	private ImageView imageView;
	/**
	 * Newly picked image that is not uploaded yet; while it is non-null it wins over
	 * babyEvent.imagePath for display, upload and gallery export.
	 */
	private Bitmap bitmap = null;
	private EditText noteEdit;
	private TextView eventTimeText;
	private View contentView;
	private ProgressDialog progressDialog;
	private ShareHelper imagePicker;

	/**
	 * Nulls the field after dismissing, so later calls from showProgress or onDestroy do nothing;
	 * exceptions from a window that is already gone are only printed.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guesses the type from the file name extension through the JDK's file name map; it can return
	 * null for an unknown extension.
	 */
	private String getMimeType(File file) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		return fileNameMap.getContentTypeFor(file.getName());
	}

	/**
	 * Creates a single helper on first use; its listener sends picker results into this activity's
	 * fields, and onDestroy releases it.
	 */
	private ShareHelper getImagePicker() {
		if (imagePicker == null) {
			imagePicker = new ShareHelper(this, new ShareHelper.ShareListener() {

				@Override
				public void onCamera() {

				}

				@Override
				public void onBitmapReady(Bitmap bitmap, int sampleSize) {
					DiaryDialogActivity.this.bitmap = bitmap;
					updateImageView();
				}

				@Override
				public void onPermissionGranted() {
					// Exporting starts only once the helper reports the permission as granted.
					saveImage();
				}

				@Override
				public void onUriReady(Uri uri) {
					// Stored so onSaveInstanceState can keep it.
					pickedUri = uri;
				}

				@Override
				public void dismiss() {

				}

				@Override
				public void onGallery() {

					if (babyEvent == null)
						return;

					// Clears both the pending bitmap and the stored path, so updateImageView falls
					// back to the placeholder.
					bitmap = null;
					babyEvent.imagePath = "";
					updateImageView();
				}
			});
		}
		return imagePicker;
	}

	/**
	 * Acts only when there is a pending bitmap or a stored image path. The callback is run from a
	 * worker thread, so it moves to the UI thread, and the weak reference plus the destroyed and
	 * finishing checks keep the toast off a closed activity.
	 */
	private void saveImage() {
		if (bitmap != null
				|| (babyEvent != null && !TextUtils
						.isEmpty(babyEvent.imagePath))) {
			final WeakReference<Activity> activityRef = new WeakReference<Activity>(
					this);
			saveBitmap(bitmap, babyEvent != null ? babyEvent.imagePath : "",
					new Runnable() {

						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Activity activity = activityRef.get();
									if (activity != null
											&& !activity.isDestroyed()
											&& !activity.isFinishing()) {
										Toast.makeText(
												activity,
												getString(R.string.image_save_failed),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
		}
	}

	private void saveNote() {
		if (babyEvent == null)
			return;

		// Copies the editor text into the event before it is persisted.
		babyEvent.note = noteEdit.getText().toString();

		if (isReadOnly())
			BabyRepository.saveEventToCloud(this, babyEvent);
		else
			removeEvent();

		closeWithResult(true);
	}

	/**
	 * From Android Q on, inserts a MediaStore row with a display name, a mime type and a DCIM
	 * relative path, then streams the file into the returned uri; a null uri means nothing is
	 * copied. Older versions insert a row that points at the file's absolute path and ask the
	 * media scanner to index it.
	 */
	private void copyToGallery(File file) {
		String mimeType = getMimeType(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			final String displayName = file.getName();

			ContentValues values = new ContentValues();
			values.put(StringDecoder.decode("", ""), displayName);
			values.put(StringDecoder.decode("", ""), mimeType);
			values.put(StringDecoder.decode("", ""),
					Environment.DIRECTORY_DCIM);

			ContentResolver resolver = getContentResolver();

			Uri uri = resolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
				return;

			try {
				OutputStream out = resolver.openOutputStream(uri);
				FileInputStream src = new FileInputStream(file);
				FileUtils.copy(src, out);
				src.close();
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {

			ContentValues values = new ContentValues();
			values.put(StringDecoder.decode("", ""), file.getAbsolutePath());
			values.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {

				}
			});
		}
	}

	/**
	 * Passes eventTime and the current time to DateTimeUtils.combineDateAndTime and uses the
	 * result's milliseconds as the new event's time; the dialog opens with isViewMode false.
	 */
	public static void startNew(Activity activity, Date eventTime) {

		Date selectedTime = DateTimeUtils.combineDateAndTime(eventTime, new Date());

		startWithEvent(activity, new DiaryBabyEventVo(selectedTime.getTime()), false);
	}

	/**
	 * Request code 10001 lets the caller's onActivityResult recognise this dialog, and
	 * overridePendingTransition(0, 0) turns off the switch animation.
	 */
	public static void startWithEvent(Activity activity,
			DiaryBabyEventVo event, boolean isViewMode) {
		Intent intent = new Intent(activity, DiaryDialogActivity.class);
		intent.putExtra(StringDecoder.decode("", ""), event);
		intent.putExtra(StringDecoder.decode("", ""), isViewMode);
		activity.startActivityForResult(intent,
				10001);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Dismisses any earlier dialog first so only one is tracked; the dialog cannot be cancelled,
	 * so the user cannot back out during an upload.
	 */
	private void showProgress(String message) {

		dismissProgress();

		try {
			progressDialog = new ProgressDialog(this,
					R.style.CustomProgressDialogStyle);

			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateImageView() {

		// Runs before the null check, so the action state is refreshed even without an event.
		updateActionState();

		if (babyEvent == null)
			return;

		String imagePath = babyEvent.imagePath;

		if (bitmap != null) {
			// Clears any pending Glide load first, so it cannot overwrite the bitmap later.
			Glide.with(imageView).clear(imageView);
			imageView.setImageBitmap(bitmap);
		} else {

			DrawableUtils.loadImage(imageView, imagePath, R.drawable.ic_diary_image_placeholder);

		}
	}

	private void incrementRatingCounter() {

		int counter = BobyTrackerPrefs.getInt(this,
				StringDecoder.decode("", ""), 0);
		// Increments only while the counter is below 6: a stored 5 becomes 6, and 6 stays 6.
		if (counter < 6) {
			BobyTrackerPrefs.putInt(this,
					StringDecoder.decode("", ""), ++counter);
		}

	}

	private void showEventTime() {
		if (babyEvent == null)
			return;

		eventTimeText.setText(DateTimeUtils.getTimeFormat(this).format(
				new Date(babyEvent.eventTime)));
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; exceptions are only printed.
	 */
	private void copyFile(File source, File target) {
		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.flush();
				inStream.close();
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles three cases. With a bitmap, a worker thread writes it as a quality-100 JPEG to a
	 * time-stamped file in the app's external files directory, and copyToGallery sits in the
	 * finally block so it runs even after a write error. With only a path, the stored image is
	 * fetched through Glide and copied into such a file first. With neither, the callback runs at
	 * once on the calling thread.
	 */
	public void saveBitmap(final Bitmap bitmap,
			final String imagePath, final Runnable callback) {

		if (bitmap != null) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String imagePlace = getExternalFilesDir(StringDecoder.decode("", "")) + File.separator +
								StringDecoder.decode("", "") + System.currentTimeMillis()
								+ StringDecoder.decode("", "");
						File file = new File(imagePlace);

						FileOutputStream os = null;
						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							os = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (os != null) {
								try {
									os.flush();
									os.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							copyToGallery(file);
						}
						if (callback != null)
							callback.run();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (!TextUtils.isEmpty(imagePath)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						StorageReference fileRef = BabyImageStorage
								.getImageReference(BabyManager.getCachedBabyId(DiaryDialogActivity.this),
										imagePath);

						// submit().get() blocks, so this has to stay on the worker thread; any
						// exception here ends the thread silently without running the callback.
						File cacheFile = Glide.with(DiaryDialogActivity.this)
								.asFile().load(fileRef).submit().get();

						String imagePlace = getExternalFilesDir(StringDecoder.decode("", "")) + File.separator +
								StringDecoder.decode("", "") + System.currentTimeMillis()
								+ StringDecoder.decode("", "");
						File file = new File(imagePlace);

						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							copyFile(cacheFile, file);
						} catch (Exception e) {
							e.printStackTrace();
						}
						copyToGallery(file);

						if (callback != null)
							callback.run();
					} catch (Exception ignored) {

					}

				}
			}).start();
		} else {
			if (callback != null)
				callback.run();
		}
	}

	/**
	 * Returns true when the event has a stored image, a pending bitmap or a non-empty note; a null
	 * event gives false.
	 */
	@Override
	public boolean hasEvent() {
		if (babyEvent == null) {
			return false;
		}

		if (!TextUtils.isEmpty(babyEvent.imagePath)) {
			return true;
		} else if (bitmap != null) {
			return true;
		} else {
			return !TextUtils.isEmpty(noteEdit.getText());
		}
	}

	/**
	 * hasContent is false only when there is no bitmap and no stored path, and showRemove copies
	 * it. The image view's size is passed so the picked image can be scaled. babyEvent must be
	 * non-null here.
	 */
	public void showImagePicker() {

		boolean hasContent = true;
		if (bitmap == null
				&& TextUtils.isEmpty(babyEvent.imagePath))
			hasContent = false;

		boolean showRemove = hasContent;
		getImagePicker().showPickerDialog(imageView.getWidth(), imageView.getHeight(),
				hasContent, showRemove);
	}

	@Override
	public void deleteEvent() {
		// After the base deletion, the event's stored image is also removed under the cached baby
		// id.
		super.deleteEvent();

		// Remove the event's image
		if (babyEvent != null)
			BabyImageStorage.deleteImage(this, BabyManager.getCachedBabyId(this),
					babyEvent.imagePath);
	}

	/**
	 * Requires a non-null babyEvent; each caller checks this first.
	 */
	public void bindEventData() {

		setNoteText(babyEvent.note);
		showEventTime();
		updateActionState();
		updateImageView();
	}

	@Override
	public BabyEventDocument getEvent() {
		return babyEvent;
	}

	public String getScreenName() {
		return StringDecoder.decode("", "");
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.content_diary_dialog;
	}

	@Override
	public float getDefaultRatio() {
		return computeScreenRatio(this, .8f);
	}

	/**
	 * Closes with a false result when the intent has no event.
	 */
	@Override
	public void setupContent() {
		babyEvent = getIntent().getParcelableExtra(StringDecoder.decode("", ""));

		if (babyEvent == null) {
			closeWithResult(false);
			return;
		}

		// Posting waits for layout so real sizes can be read. The note's minimum height is the
		// scroll height minus the note layout's y and a small spacing, plus the image corner size;
		// for example 1000 - (400 + 8) = 592, plus 12 gives 604.
		getScrollView().post(new Runnable() {
			@Override
			public void run() {
				float screenHeight = getScrollView().getHeight();
				float absoluteY = contentView.getY();
				float contentHeight = screenHeight
						- (absoluteY + getResources()
								.getDimension(R.dimen.spacing_small));

				if (contentHeight > 0f)
					noteEdit.setMinHeight((int) (contentHeight + getResources()
							.getDimension(R.dimen.diary_image_corner)));

				// Fill in the note text
				noteEdit.post(new Runnable() {
					@Override
					public void run() {
						if (babyEvent == null)
							return;
						noteEdit.setText(babyEvent.note);
					}
				});
			}
		});

		noteEdit.setHintTextColor(getResources().getColor(
				R.color.diary_note_hint));

		eventTimeText.setOnClickListener(this);
		imageCard.setOnClickListener(this);

		bindEventData();

		noteEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateActionState();

				// Shows a toast on every change past 3000 characters; the text is not cut short.
				if (s.length() > 3000)
					Toast.makeText(
							noteEdit.getContext(),
							getString(R.string.too_long_note,
									StringDecoder.decode("", "")), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean isNoteEnabled() {
		return false;
	}

	/**
	 * With a pending bitmap and a cached baby id, the image is uploaded first behind a progress
	 * dialog; on success the new path is stored, the note is saved and the old image is deleted,
	 * while on failure a toast is shown and the screen stays open. incrementRatingCounter runs as
	 * soon as the upload has started, before it finishes.
	 */
	@Override
	public void saveAndClose() {

		if (babyEvent == null)
			return;

		Sentinels.unsetValue = -1;

		String babyId = BabyManager.getCachedBabyId(this);
		if (bitmap != null && !TextUtils.isEmpty(babyId)) {
			// Show progress
			showProgress(getString(R.string.saving));

			// Upload image to storage
			BabyImageStorage.uploadImage(this, babyId, "", bitmap,
					new BabyImageStorage.UploadCallback() {
						@Override
						public void onUploaded(String filePath) {
							// The old path is captured before it is overwritten, so the deletion
							// targets the previous image.
							String imagePath = babyEvent.imagePath;
							babyEvent.imagePath = filePath;

							dismissProgress();

							saveNote();

							// Image path changed
							BabyImageStorage.deleteImage(DiaryDialogActivity.this,
									BabyManager.getCachedBabyId(DiaryDialogActivity.this), imagePath);
						}

						@Override
						public void onFailure(Exception e) {
							dismissProgress();

							Toast.makeText(DiaryDialogActivity.this, getString(R.string.save_failed),
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			saveNote();
		}

		incrementRatingCounter();
	}

	@Override
	public void findContentViews(View contentView) {
		// This is the note layout, whose y position setupContent uses for the height calculation.
		this.contentView = contentView.findViewById(R.id.layout_note);
		this.noteEdit = contentView.findViewById(R.id.note_edit);
		this.eventTimeText = (TextView) contentView
				.findViewById(R.id.event_time_text);
		this.imageCard = (CardView) contentView
				.findViewById(R.id.card_view_image);
		this.imageView = contentView.findViewById(R.id.main_image);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results so picker activities can reach the helper's listener.
		getImagePicker().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The image card opens the picker, and the time text opens a time picker seeded with the
		// current event time; a chosen time is written back and shown again.
		switch (v.getId()) {
		case R.id.card_view_image:
			showImagePicker();
			break;
		case R.id.event_time_text:
			if (babyEvent == null)
				return;

			// Set eventTime
			DatePickerFactory.buildTimePicker(this, babyEvent.eventTime,
					new DatePickerFactory.TimeSelectionListener() {
						@Override
						public void onTimeSelected(long timeInMillis) {
							babyEvent.eventTime = timeInMillis;
							showEventTime();
						}
					});
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Releases the picker and drops it, then dismisses any progress dialog so its window is
		// not left open.
		super.onDestroy();
		if (imagePicker != null) {
			imagePicker.release();
			imagePicker = null;
		}

		dismissProgress();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		getImagePicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The bitmap is decoded again from pickedUri at the image view's size; a missing event
		// closes the screen before binding.
		pickedUri = savedInstanceState.getParcelable(CONTENT_KEY);
		babyEvent = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
		if (pickedUri != null)
			bitmap = BitmapHelper.decodeScaledBitmap(this, imageView.getWidth(), imageView.getHeight(),
					pickedUri, Bitmap.Config.ARGB_8888);

		if (babyEvent == null) {
			closeWithResult(false);
			return;
		}

		bindEventData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the current note text into the event before it is parcelled, so unsaved edits
		// survive recreation; a null event stores nothing.
		super.onSaveInstanceState(outState);
		try {

			if (babyEvent == null)
				return;

			babyEvent.note = getNoteText();
			outState.putParcelable(StringDecoder.decode("", ""), babyEvent);
			outState.putParcelable(CONTENT_KEY, pickedUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
