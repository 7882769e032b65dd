/*
 * Builds and submits an infocenter post, either a patient case or an article, from a title, body
 * text, a therapeutic-area (TA) selection and image attachments. onCreate reads the post type and
 * then one of two extras: a post id, which starts a fetch that fills the form for editing, or an
 * infocenter detail, which fills the banner and product slider. Pressing post validates the fields
 * and sends a JSON create (POST) or edit (PATCH) request. On success, new local images go up in
 * one multipart request before onPostSaved shows a toast and, after a delay, opens the post detail
 * screen or chains further TA and picture selection screens. attachmentList is shared by
 * background thumbnail threads, the UI thread, the upload step and the selection checks, and each
 * thumbnail view is tagged with its Attachment.
 */
package com.vallanex.newinfocenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.vallanex.common.ApplicationConstants;
import com.vallanex.common.Attachment;
import com.vallanex.common.Utility;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.PostDetailActivity;
import com.vallanex.networking.NetworkAppCompatActivity;
import com.vallanex.networking.Networking;
import com.vallanex.networking.OnGetResponse;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.newpost.SelectPictureActivity;
import com.vallanex.newpost.TASelectionActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import dtos.TBase;
import dtos.infocenter.TInfocenterDL;
import dtos.infocenter.TInfocenterDetail;
import dtos.post.TPostDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as its own click listener for the post button, the attachment area and the TA
 * area; every server reply arrives through one of the inner OnGetResponse subclasses below.
 */
public class InfocenterCreatePostActivity extends NetworkAppCompatActivity implements View.OnClickListener {

	private Menu menu;
	private EditText editTextTitle, editTextContent;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two
	 * UPDATE codes are used only by the chain of screens that onPostSaved and onActivityResult
	 * start after a save.
	 */
	private final int REQUEST_SELECT_TA_ACTIVITY = 1;
	private final int REQUEST_SELECT_PICTURE_ACTIVITY = 2;
	private final int REQUEST_UPDATE_TA_ACTIVITY = 4;
	private final int REQUEST_UPDATE_PICTURE_ACTIVITY = 5;
	private final int REQUEST_LOAD_IMAGE = 3;

	/**
	 * Permission request codes, matched only in onRequestPermissionsResult, which is a separate
	 * callback from onActivityResult, so matching values with the activity request codes do not
	 * collide.
	 */
	private int CAMERA_PERMISSION_CODE = 1;
	private int WRITE_PERMISSION_CODE = 3;
	private int READ_EXTERNAL_STOREAGE_PERMISSION_CODE = 2;
	private Button buttonPost;
	private LinearLayout layoutAttachments, layoutTa, layoutTaList, layoutImageList, layoutProducts;
	private HorizontalScrollView scrollViewImages, scrollViewTa;
	private TextView textViewSelectedTa;
	private TextView textViewTaTitle;
	private ImageButton imageButtonAddTa, imageButtonAddImage;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	/**
	 * cameraFileUri is the URI handed to the camera app, while cameraCaptureFile keeps the plain
	 * File so the capture can be resized after it returns; both are set by processCameraIntent and
	 * live only in memory.
	 */
	private Uri cameraFileUri;
	private File cameraCaptureFile;
	public static final int POST_TYPE_PATIENT_CASE = 1;
	/**
	 * Overwritten from the intent extra in onCreate and again from the fetched post's type name in
	 * edit mode; sent as the "type" field of create and edit requests.
	 */
	private int postType = POST_TYPE_PATIENT_CASE;
	/**
	 * Holds both attachments loaded from the server in edit mode and new local images; only
	 * entries not marked as server attachments are uploaded by sendAttachments.
	 */
	private ArrayList<Attachment> attachmentList;
	/**
	 * JSON array text of the chosen TBase items, or empty when none is chosen; parsed back into a
	 * JSONArray for the "therapeutics" field and handed to the TA selection screen so it can
	 * preselect.
	 */
	private String selectedTa = "";
	/**
	 * Last parsed post detail, set by the edit-mode fetch and by onPostSaved, and passed to
	 * PostDetailActivity.
	 */
	TPostDetail post;
	private TextView textViewTitleCharacterCnt;
	/**
	 * Empty means a new post; non-empty sends the post button down the edit path and makes
	 * thumbnail deletes call the server. onPostSaved replaces it with the saved post's uuid.
	 */
	private String postId = "";
	/**
	 * Raw JSON of the fetched post, kept so the "attachments" array can be read with org.json.
	 */
	private JSONObject jsonPost = null ;
	/**
	 * Set when the TA screen of the post-save chain returns a non-empty selection; it makes the
	 * following picture screen result go through processSelectPictureActivity even when no picture
	 * was chosen.
	 */
	private boolean is_ta_updated = false;
	/**
	 * Comes from the "infocenter" extra or from the fetched post; supplies the banner, the
	 * downloads list, infocenterUrlUuid for create requests and the analytics labels.
	 */
	private TInfocenterDetail infocenterDetail = null;
	/**
	 * Used only to compute the remaining-characters counter; nothing in this class stops input
	 * longer than this.
	 */
	private static int MAX_TITLE_CHARACTERS = 150;

	/**
	 * initUIElement must run before the intent is read, because both branches below write to views
	 * it looks up. A post_id extra takes precedence: when it is present, the infocenter extra is
	 * ignored and the infocenter comes from the fetched post.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.activity_infocenter_create_post);

		attachmentList = new ArrayList<>();
		initUIElement();

		Toolbar mToolbar = (Toolbar) findViewById(R.id.quickreturn_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// A missing extra keeps the patient case default; a type that is neither patient case nor
		// article keeps the layout's own title and hint.
		postType = intent.getIntExtra("postType", POST_TYPE_PATIENT_CASE);

		if(postType == POST_TYPE_PATIENT_CASE)
		{
			getSupportActionBar().setTitle(R.string.add_patient_case);
			editTextContent.setHint(R.string.infocenter_case_details_description_helper);
		}
		else if(postType == ControllerActivity.POST_TYPE_ARTICLE)
		{
			textViewTaTitle.setText(R.string.publicizing_to_these_peers);
			getSupportActionBar().setTitle(R.string.new_article);
			editTextContent.setHint(R.string.article_details_description_helper );
		}

		if(getIntent().getStringExtra("post_id") != null)
		{
			postId  = getIntent().getStringExtra("post_id");
			// The label only changes the text; the edit path is chosen by postId being non-empty
			// in handlePostButton.
			buttonPost.setText("UPDATE");
			populatePost();
		}
		else if(getIntent().getSerializableExtra("infocenter") != null)
		{
			infocenterDetail = (TInfocenterDetail)getIntent().getSerializableExtra("infocenter");
			populateInfocenter();
		}
	}


	/**
	 * Hides the second menu item, so create_post_menu must contain at least two items or
	 * getItem(1) throws.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.create_post_menu, menu);
		if(menu != null)
		{
			menu.getItem(1).setVisible(false);
		}

		return true;
	}

	/**
	 * The send action calls performClick on the post button, so the toolbar and the on-screen
	 * button share the same connectivity, validation and enabled-state checks in onClick.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch(id) {
			case android.R.id.home:

					onBackPressed();
					VallaNex.tracker().send(new HitBuilders.EventBuilder()
							.setCategory("Android-Navigation")
							.setAction("Guideline Detail back Button Clicked")
							.setLabel(VallaNex.getUserName() + " - " +infocenterName())
							.build());
				return true;

			case R.id.action_send:
				buttonPost.performClick();
				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Infocenter Create Post Publish Button Clicked")
						.setLabel(VallaNex.getUserName() + " - " +infocenterName())
						.build());
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	public void initUIElement() {

		// Overriding onBackPressed makes the back key dismiss the dialog even though
		// setCancelable(false) below would otherwise make the dialog ignore back.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK) {
			@Override
			public void onBackPressed() {
				progressDialog.dismiss();
			}
		};

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.please_wait));

		editTextTitle = (EditText) findViewById(R.id.editText_title);
		editTextTitle.setHorizontallyScrolling(false);
		editTextTitle.setMaxLines(5);
		editTextTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// After every edit, the counter is refreshed and any error that isContentValid set on the
		// title is cleared.
		editTextTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				showTitleCharactersCnt();
				editTextTitle.setError(null);

			}
		});

		textViewTitleCharacterCnt = (TextView)findViewById(R.id.editText_title_character_cnt);
		editTextContent = (EditText) findViewById(R.id.editText_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_newsfeed);
		progressBar.setVisibility(View.GONE);

		layoutTa = (LinearLayout) findViewById(R.id.layout_ta);
		layoutTa.setOnClickListener(this);
		layoutTaList = (LinearLayout) findViewById(R.id.layout_ta_list);
		textViewSelectedTa = (TextView) findViewById(R.id.textView_selected_ta);
		textViewTaTitle = (TextView) findViewById(R.id.textView_ta_title);
		imageButtonAddTa = (ImageButton) findViewById(R.id.imageButton_add_ta);
		imageButtonAddTa.setOnClickListener(this);
		scrollViewTa = (HorizontalScrollView) findViewById(R.id.scrollView_ta);

		layoutAttachments = (LinearLayout) findViewById(R.id.layout_attachments);
		scrollViewImages = (HorizontalScrollView) findViewById(R.id.scrollView_images);
		layoutImageList = (LinearLayout) findViewById(R.id.layout_image_list);
		imageButtonAddImage = (ImageButton) findViewById(R.id.imageButton_add_image);
		// All four views of the attachment area share one click case in onClick, so a tap anywhere
		// in it opens the image chooser.
		layoutAttachments.setOnClickListener(this);
		layoutImageList.setOnClickListener(this);
		scrollViewImages.setOnClickListener(this);
		imageButtonAddImage.setOnClickListener(this);

		// This button is disabled while a create or edit request runs, and onClick checks
		// isEnabled to block a second submit.
		buttonPost = (Button)findViewById(R.id.button_post);
		buttonPost.setOnClickListener(this);

		layoutProducts = (LinearLayout)findViewById(R.id.layout_products);

	}

	/**
	 * Shows the remaining count, e.g. a 9-character title gives 150 - 9 = 141; a 160-character
	 * title gives -10.
	 */
	private void showTitleCharactersCnt()
	{
		int availableCharacters = MAX_TITLE_CHARACTERS - editTextTitle.getText().toString().length();

		textViewTitleCharacterCnt.setText( availableCharacters + "");
	}

	/**
	 * Returns an empty string when no infocenter is known, so analytics labels then end in " - ".
	 */
	private String infocenterName() {
		return infocenterDetail != null ? infocenterDetail.getName() : "";
	}

	/**
	 * Routes taps: offline goes to the no-internet screen, a valid form with an enabled button
	 * goes to handlePostButton, attachment taps open the chooser while under the limit, and TA
	 * taps open the selection screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.button_post:
				if(!Utility.isInternetAvailable(getApplicationContext()))
					Utility.launchNoInternetActivity(getApplicationContext());
				else if(isContentValid())
				{
					if(buttonPost.isEnabled()) {
						handlePostButton();
						VallaNex.tracker().send(new HitBuilders.EventBuilder()
								.setCategory("Android-Engagement")
								.setAction("Infocenter Create Post Publish Button Clicked")
								.setLabel(VallaNex.getUserName() + " - " +infocenterName())
								.build());
					}
				}
				break;

			case R.id.layout_image_list:
			case R.id.layout_attachments:
			case R.id.imageButton_add_image:

			case R.id.scrollView_images:

				// The limit counts every entry in attachmentList, including server attachments
				// flagged as deleted, because those stay in the list.
				if(attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS)
					selectImage();
				else
					Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();

				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Engagement")
						.setAction("Infocenter Create Post  Edit Attachment")
						.setLabel(VallaNex.getUserName() + " - " +infocenterName())
						.build());

				break;

			// The current selection is passed so the TA screen can preselect it; its result comes
			// back as REQUEST_SELECT_TA_ACTIVITY.
			case R.id.layout_ta:
			case R.id.imageButton_add_ta:
				Intent intent = new Intent(this, TASelectionActivity.class);
				intent.putExtra("selected_ta", selectedTa);
				startActivityForResult(intent, REQUEST_SELECT_TA_ACTIVITY);

				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Infocenter Create Post  Edit TA")
						.setLabel(VallaNex.getUserName() + " - " +infocenterName())
						.build());

				break;

			default:

				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, so returning from a chooser or a chained screen logs another
		// screen view.
		VallaNex.tracker().setScreenName("Infocenter Create Post Screen");
		VallaNex.tracker().send(new HitBuilders.ScreenViewBuilder().build());
	}


	/**
	 * This method is called to fetch the specific post detail.
	 */
	private void populatePost() {
		// Substitutes postId into the single-post URL template. When the shared network object is
		// null, nothing is fetched and the form stays empty.
		try {
			String url = "https://api.medboard.example/api/v2/posts/:uuid".replace(":uuid", postId);

			Networking networkObj = VallaNex.getNetworkObj();
			if(networkObj != null)
				networkObj.getData(url, null, new PopulatePostResponseLIstener());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Method to populate the response
	 */
	class PopulatePostResponseLIstener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			if (responseBody != null) {

				try {
					jsonPost = new JSONObject(new String(responseBody));

					String jsonString = new String(responseBody);
					JsonParser parser = new JsonParser();
					JsonElement json = parser.parse(jsonString);
					Gson gson = new Gson();
					post = gson.fromJson(json, TPostDetail.class);

					if (post != null) {
						// postType becomes the ordinal of the PostType constant named by the
						// server's type name, so the number depends on the enum's declaration
						// order. valueOf throws for a name with no matching constant.
						postType = ApplicationConstants.PostType.valueOf(post.getTypeName()).ordinal();
						editTextTitle.setText(post.getTitle());
						// Html.fromHtml turns the stored HTML body into plain text for the editor,
						// and that plain text is what a later edit sends back as bodyText.
						editTextContent.setText(Html.fromHtml(post.getBodyText()).toString());
						// Cast to a raw ArrayList to match populateTA's parameter type.
						populateTA((ArrayList)post.getTherapeutics());

						infocenterDetail = post.getInfocenter();
						if(infocenterDetail != null)
							populateInfocenter();
					}

					// getJSONArray throws JSONException when the key is absent; the catch below
					// then skips attachments, but the form fields above are already filled.
					JSONArray attachments = jsonPost.getJSONArray("attachments");
					if ((attachments != null) && (attachments.length() > 0)) {
						for (int i = 0; i < attachments.length(); i++) {
							String imageUrl = attachments.getJSONObject(i).getString("url");
							final String attachmentUUID = attachments.getJSONObject(i).getString("uuid");
							final Uri attachmentUri = Uri.parse(imageUrl);
							if (attachmentUri != null) {
								/**
								 * The thumbnail is loaded on a background thread.
								 * */
								Thread th = new Thread(new Runnable() {
									@Override
									public void run() {
										Attachment attachment = new Attachment(Attachment.TYPE_IMAGE, attachmentUri);
										attachment.setUUID(attachmentUUID);
										// The server flag keeps this image out of hasAttachment
										// and the upload, and makes a delete tap only flag it
										// instead of removing it from the list.
										attachment.setIsServerAttachment(true);
										insertImageInList(attachment);
									}

								});
								th.start();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			if (responseBody != null)
				Log.d("Medboard", new String(responseBody));
		}
	}

	/**
	 * This method is called to populate TA list.
	 *
	 * @param data : an ArrayList of TBase objects containing the data
	 */
	private void populateTA(ArrayList<TBase> data) {
		layoutTaList.removeAllViews();
		ArrayList<TBase> therapeutics = data;
		String taText = "";
		if ((therapeutics != null) && (therapeutics.size() > 0)) {
			Gson gson = new Gson();
			selectedTa = gson.toJson(data);
			for (TBase ta : therapeutics) {

				taText = taText + (taText.isEmpty() ? ta.getName() : ", " + ta.getName());
			}
		}
		if (!taText.isEmpty()) {
			textViewSelectedTa.setText(taText);
		}

	}

	/**
	 * Fills the infocenter banner, wires the go-to-infocenter button, loads the logo and builds
	 * the products slider from the infocenter's downloads and settings; does nothing when
	 * infocenterDetail is null.
	 */
	public void populateInfocenter() {
		if(infocenterDetail != null) {
			InfocenterSetting infocenterSetting = new InfocenterSetting(infocenterDetail.getSettings());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout bannerLayout = findViewById(R.id.layout_banner1);
			TextView bannerTitle = findViewById(R.id.textView_banner_title);
			if(bannerTitle != null && infocenterDetail.getName() != null)
				bannerTitle.setText(infocenterDetail.getName());
			ImageView bannerIcon = findViewById(R.id.imageView_banner1);

			AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.button_go_to_infocenter);
			if (appCompatButton != null) {
				appCompatButton.setOnClickListener(view -> {
					// When an InfocenterDetailActivity instance already exists, finishing returns
					// to it instead of stacking a new one; otherwise a new one is opened with the
					// infocenter's url uuid.
					if (InfocenterDetailActivity.isInstanceCreated()) {
						//Activity existing in stack so closing this activity to avoid new instance creation
						InfocenterCreatePostActivity.this.finish();
					} else {
						//Launch Infocenter detail Activity
						if (infocenterDetail != null) {
							Intent intent = new Intent(view.getContext(), InfocenterDetailActivity.class);
							intent.putExtra("uuid", infocenterDetail.getUrlUuid());
							view.getContext().startActivity(intent);
						}
					}
				});
				// Sent when the button is found and its listener is attached, not when the button
				// is tapped.
				VallaNex.tracker().send(new HitBuilders.EventBuilder()
						.setCategory("Android-Navigation")
						.setAction("Infocenter Create Post Go To Article List Clicked")
						.setLabel(VallaNex.getUserName() + " - " + infocenterDetail.getName())
						.build());
			}

			// The banner is made visible only when the logo URL is non-empty and a Picasso
			// instance exists; with no instance, the banner's visibility is left as the layout set
			// it. The empty callbacks leave the icon unchanged when loading fails.
			if(infocenterDetail.getLogoUrl() != null && !infocenterDetail.getLogoUrl().isEmpty()) {
				if (VallaNex.getPicasso() != null) {
					VallaNex.getPicasso().load(infocenterDetail.getLogoUrl()).into(bannerIcon, new Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError(Exception e) {

						}
					});
					bannerLayout.setVisibility(View.VISIBLE);
				}
			} else
				bannerLayout.setVisibility(View.GONE);

			/******* UI for Downloadable Files *******/
			if (infocenterDetail.getDownloads() != null) {
				// Only downloads whose type is "sidebar_product" go into the slider.
				ArrayList<TInfocenterDL> dlList = new ArrayList<>();
				for (TInfocenterDL download : infocenterDetail.getDownloads()) {

					if (download.getType().equals("sidebar_product")) {

						dlList.add(download);
					}
				}

				// The slider appears only with at least one product and the "products" widget
				// enabled under "widgets" in the settings; otherwise layoutProducts is hidden.
				// When getDownloads is null, visibility stays as the layout set it.
				if (!dlList.isEmpty() && infocenterSetting.isWidgetAvailable("widgets", "products")) {
					// The slider is inflated with no parent, so its layout params are supplied to
					// addView; removeAllViews before adding keeps one slider in layoutProducts per
					// call.
					View mainView = LayoutInflater.from(this).inflate(R.layout.card_infocenter_slider, null);
					InfocenterSliderHolder sliderHolder = new InfocenterSliderHolder(this, mainView);
					sliderHolder.setToggle("off");
					sliderHolder.populateData(infocenterDetail.getUrlUuid(), dlList, getString(R.string.products_gallery), "products");
					layoutProducts.removeAllViews();
					layoutProducts.addView(mainView, layoutParams);
					layoutProducts.setVisibility(View.VISIBLE);
					if (infocenterSetting.isSliderTitleGone("widgets", "products")) {
						sliderHolder.setTitleVisibility(View.GONE);
					}
					if (!infocenterSetting.getSliderTitle("widgets", "products").isEmpty()) {
						sliderHolder.setTitle(infocenterSetting.getSliderTitle("widgets", "products"));
					}
					sliderHolder.setSliderTitleVisibility(View.GONE);
					sliderHolder.addDescription(infocenterSetting.getProductDescription());
				} else {
					layoutProducts.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * This method is called to check whether the content entered by the doctor
	 * is valid or not.
	 *
	 * @return true if the data is valid.
	 */
	public boolean isContentValid() {

		String postTitle = editTextTitle.getText().toString();
		String postContent = editTextContent.getText().toString();
		boolean error = false;
		if (postTitle.isEmpty()) {
			editTextTitle.setError(getString(R.string.please_enter_title));
			editTextTitle.requestFocus();
			error = true;
		} else
			editTextTitle.setError(null);

		if (postContent.isEmpty()) {
			editTextContent.setError(getString(R.string.please_enter_description));
			if (!error)
				editTextContent.requestFocus();
			error = true;
		} else
			editTextContent.setError(null);

		return !error;
	}

	/**
	 * This method is called when post button is clicked. Depending upon
	 * whether it is new post or existing post, this method redirects to
	 * appropriate method.
	 */
	private void handlePostButton() {
		if ((postId == null) || (postId.isEmpty()))
			createPostServerRequest();
		else
			editPostServerRequest();
	}


	/**
	 * This method is called to send request to server for creating a new post.
	 */
	protected void createPostServerRequest() {
		if (isContentValid()) {
			if((progressDialog!=null) && !progressDialog.isShowing())
				progressDialog.show();
			buttonPost.setEnabled(false);
			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("title", editTextTitle.getText().toString());
				jsonData.put("bodyText", editTextContent.getText().toString());
				jsonData.put("type", "" + postType);
				jsonData.put("infocenterUrlUuid", "" + infocenterDetail.getUrlUuid());
				if ((selectedTa != null) && !selectedTa.isEmpty()) {
					JSONArray taArray = new JSONArray(selectedTa);
					jsonData.put("therapeutics", taArray);
				}

				jsonData.put("embed", "");

				Networking networkObj = VallaNex.getNetworkObj();
				if(networkObj != null)
					networkObj.postDataJson(this, "https://api.medboard.example/api/v2/posts", new StringEntity(jsonData.toString(), "UTF-8"), "application/json", new CreatePostServerResponseListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method is called when data is correctly received from server.
	 */
	class CreatePostServerResponseListener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody != null) {

				if (hasAttachment())
					sendAttachments(new String(responseBody));
				else {
					progressDialog.hide();
					onPostSaved(new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			progressDialog.hide();
			buttonPost.setEnabled(true);
			Toast.makeText(getBaseContext(), getString(R.string.error_while_creating_post), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method is called to send request to server for editing an old post.
	 */
	protected void editPostServerRequest() {
		if (isContentValid()) {
			progressDialog.show();
			buttonPost.setEnabled(false);
			try {
				String postUrl = "https://api.medboard.example/api/v2/posts/:uuid".replace(":uuid", postId);

				JSONObject jsonData = new JSONObject();
				jsonData.put("title", editTextTitle.getText().toString());
				jsonData.put("bodyText", editTextContent.getText().toString());
				jsonData.put("type", "" + postType);

				if ((selectedTa != null) && !selectedTa.isEmpty()) {
					JSONArray taArray = new JSONArray(selectedTa);
					jsonData.put("therapeutics", taArray);
				}

				jsonData.put("embed", "");

				Networking networkObj = VallaNex.getNetworkObj();
				if(networkObj != null)
					networkObj.patchDataJson(this, postUrl, new StringEntity(jsonData.toString(), "UTF-8"), "application/json", new EditPostResponseListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method is called when data is correctly received from server.
	 */
	class EditPostResponseListener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (responseBody != null) {
				if (hasAttachment())
					sendAttachments(new String(responseBody));
				else {
					progressDialog.hide();
					onPostSaved(new String(responseBody));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			progressDialog.hide();
			buttonPost.setEnabled(true);
			Toast.makeText(getBaseContext(), getString(R.string.error_while_creating_post), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method checks whether there is any attachment to be uploaded.
	 *
	 * @return true if the post contains attachment.
	 */
	private boolean hasAttachment() {
		if ((attachmentList != null) && !attachmentList.isEmpty()) {
			for (Attachment attachment : attachmentList) {
				if (!attachment.isServerAttachment())
					return true;
			}
		}
		return false;
	}

	/**
	 * This method sends the attachments present in the post.
	 *
	 * @param responseBody : response received on successfully creating a post.
	 */
	private void sendAttachments(String responseBody) {
		if (responseBody != null) {
			try {
				JsonParser parser = new JsonParser();
				JsonElement json = parser.parse(responseBody);
				Gson gson = new Gson();
				final TPostDetail post = gson.fromJson(json, TPostDetail.class);
				if (post != null) {
					String url = "https://api.medboard.example/api/v2/posts/:uuid/images".replace(":uuid", post.getUuid());

					Toast.makeText(getBaseContext(), getString(R.string.uploading_picture), Toast.LENGTH_LONG).show();


					RequestParams params = new RequestParams();
					File file;
					int i = 0;
					for (Attachment attachment : attachmentList) {
						if (!attachment.isServerAttachment()) {
							String realPath = (Objects.requireNonNull(attachment.getUri().getScheme()).equals("content")) ? getRealPathFromURI(attachment.getUri()) : attachment.getUri().getPath();
							file = new File(realPath);
							i++;
							params.put("attachment-" + i, file);
						}
					}

					Networking networkObj = VallaNex.getNetworkObj();
					if(networkObj != null)
						networkObj.postDataRequestParams(url, params, new SendAttachmentsResponseListener());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method is called when data received correctly from server.
	 */
	class SendAttachmentsResponseListener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			progressDialog.hide();
			if (responseBody != null)
				onPostSaved(new String(responseBody));
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			progressDialog.hide();
			Toast.makeText(getBaseContext(), getString(R.string.update_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method is called on correctly creating or editing a post.
	 *
	 * @param responseBody : response received on creating or updating a post.
	 */
	private void onPostSaved(final String responseBody) {
		if (postId.isEmpty()) {
			Toast.makeText(getBaseContext(), getString(R.string.post_created_successfully), Toast.LENGTH_LONG).show();
			VallaNex.tracker().send(new HitBuilders.EventBuilder()
					.setCategory("Android-Engagement")
					.setAction("Infocenter Create Post  Post Create Success")
					.setLabel(VallaNex.getUserName() + " - " + infocenterName())
					.build());

		} else {
			Toast.makeText(getBaseContext(), getString(R.string.post_updated_successfully), Toast.LENGTH_LONG).show();
			VallaNex.tracker().send(new HitBuilders.EventBuilder()
					.setCategory("Android-Engagement")
					.setAction("Infocenter Create Post Post Update Success")
					.setLabel(VallaNex.getUserName() + " - " + infocenterName())
					.build());

		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					JsonParser parser = new JsonParser();
					JsonElement json = parser.parse(responseBody);
					Gson gson = new Gson();
					post = gson.fromJson(json, TPostDetail.class);

					 // && binds tighter than ||, so this reads (TA chosen) || editing, and the
					 // inner test reads (local pictures exist) || editing.
					 if ((selectedTa != null) && !selectedTa.isEmpty() || !postId.isEmpty()) {
						if (getSelectPictureUriList() != null && getSelectPictureUriList().size() != 0 || !postId.isEmpty()) {
							Intent intent = new Intent(InfocenterCreatePostActivity.this, PostDetailActivity.class);
							intent.putExtra("post", post);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(InfocenterCreatePostActivity.this, SelectPictureActivity.class);
							startActivityForResult(intent, REQUEST_UPDATE_PICTURE_ACTIVITY);
						}

					} else {
						Intent intent = new Intent(InfocenterCreatePostActivity.this, TASelectionActivity.class);
						intent.putExtra("selected_ta", selectedTa);
						startActivityForResult(intent, REQUEST_UPDATE_TA_ACTIVITY);
					}
					postId = post.getUuid();
				}  catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);
	}
	/**
	 * Sends a DELETE for one image of the current post, built as the images URL plus "/" and the
	 * attachment uuid; the progress bar stays visible until the listener hides it.
	 */
	public void deletePostAttachmet(String attachmentUuid)
	{

		progressBar.setVisibility(View.VISIBLE);
		RequestParams httpParams = new RequestParams();

		String url = "https://api.medboard.example/api/v2/posts/:uuid/images".replace(":uuid", postId).concat("/"+attachmentUuid);

		Networking networkObj = VallaNex.getNetworkObj();
		if(networkObj != null)
			networkObj.delete(url, httpParams, new DeleteAttachmentResponseListener());
	}

	/**
	 * This method is called after deleting an attachment.
	 */
	class DeleteAttachmentResponseListener extends OnGetResponse {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			progressBar.setVisibility(View.GONE);
			if (responseBody != null)
				System.out.println("success image delete" + new String(responseBody));
		}

		@Override
		public void onFailure(int statusCode, byte[] responseBody) {
			progressBar.setVisibility(View.GONE);
			if (responseBody != null)
				System.out.println("failure image delete" + new String(responseBody));
		}
	}

	/**
	 * Each choice is matched by its label text, so renaming a label means changing its comparison
	 * too. Both picture paths recheck the attachment limit. On API 23 and up, the camera needs
	 * CAMERA and then WRITE_EXTERNAL_STORAGE, and the gallery needs READ_EXTERNAL_STORAGE.
	 */
	private void selectImage() {
		final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Take Photo")) {
					if (attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (ActivityCompat.checkSelfPermission(InfocenterCreatePostActivity.this, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(InfocenterCreatePostActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);

							} else {
								openCameraIntent();
							}
						} else {
							openCameraIntent();
						}
					} else
						Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();

					VallaNex.tracker().send(new HitBuilders.EventBuilder()
							.setCategory("Android-Engagement")
							.setAction("Infocenter Create Post Camera Button Clicked")
							.setLabel(VallaNex.getUserName() + " - " +infocenterName())
							.build());

				} else if (items[item].equals("Choose from Gallery")) {
					if (attachmentList.size() < ControllerActivity.MAX_ATTACHMENTS) {
						if (Build.VERSION.SDK_INT >= 23) {
							if (ActivityCompat.checkSelfPermission(InfocenterCreatePostActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(InfocenterCreatePostActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STOREAGE_PERMISSION_CODE);
							} else {
								openGalleryIntent();
							}
						} else {
							openGalleryIntent();
						}
					} else
						Toast.makeText(getBaseContext(), getString(R.string.max_attachment_error), Toast.LENGTH_LONG).show();

					VallaNex.tracker().send(new HitBuilders.EventBuilder()
							.setCategory("Android-Engagement")
							.setAction("Infocenter Create Post gallery Button Clicked")
							.setLabel(VallaNex.getUserName() + " - " +infocenterName())
							.build());

				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Each grant resumes the step it interrupted: a camera grant reruns openCameraIntent, which
	 * may then ask for write access; a write grant starts the capture; a read grant opens the
	 * gallery. A denial only shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CAMERA_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCameraIntent();
			} else {
				Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == WRITE_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				processCameraIntent();
			} else {
				Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
			}
		}

		if (requestCode == READ_EXTERNAL_STOREAGE_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGalleryIntent();
			} else {
				Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Checks write access because the capture file is written under the external storage root; on
	 * API 22 and below, permissions are granted at install, so the capture starts directly.
	 */
	private void openCameraIntent() {

		if (Build.VERSION.SDK_INT >= 23) {

			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				processCameraIntent();

			} else {

				ActivityCompat.requestPermissions(InfocenterCreatePostActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_CODE);

			}
		} else {
			processCameraIntent();

		}
	}

	/**
	 * A random UUID file name keeps each capture from overwriting earlier ones. On API 24 and up,
	 * a FileProvider content URI with authority package name plus ".provider" is needed, because
	 * file URIs passed to another app throw there; getUriForFile needs a provider with that
	 * authority declared.
	 */
	public void processCameraIntent() {
		//File to save the image;
		File outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Medboard" + File.separator);
		outputDirectory.mkdirs();
		String uniqueName = UUID.randomUUID().toString() + ".jpg";
		File cameraCaptureOutputFile = new File(outputDirectory, uniqueName);
		cameraCaptureFile = cameraCaptureOutputFile;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cameraFileUri = FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName() + ".provider", cameraCaptureOutputFile);
		} else {
			cameraFileUri = Uri.fromFile(cameraCaptureOutputFile);
		}

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
		// Camera and gallery share REQUEST_LOAD_IMAGE; processReceivedImageFromIntent tells the
		// two results apart.
		InfocenterCreatePostActivity.this.startActivityForResult(takePictureIntent, REQUEST_LOAD_IMAGE);
	}

	/**
	 * Opens the system picker for external images; its result arrives as REQUEST_LOAD_IMAGE with
	 * the picked content URI in getData.
	 */
	private void openGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(intent, REQUEST_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SELECT_TA_ACTIVITY:
					// A null extra leaves the previous selection in place.
					if (data.getStringExtra("selected_ta") != null) {
						selectedTa = data.getStringExtra("selected_ta");
						if ((selectedTa != null) && !selectedTa.isEmpty()) {
							populateTA((ArrayList<TBase>) new Gson().fromJson(selectedTa, new TypeToken<ArrayList<TBase>>() {
							}.getType()));
						}
					}
					break;

				// Part of the post-save chain: a non-empty selection re-enables the button and
				// labels it UPDATE, so the user must press it again to send the TA; when no local
				// pictures exist, the picture screen opens next.
				case REQUEST_UPDATE_TA_ACTIVITY:
					selectedTa = data.getStringExtra("selected_ta");
					if ((selectedTa != null) && !selectedTa.isEmpty()) {
						is_ta_updated = true;
						populateTA((ArrayList<TBase>) new Gson().fromJson(selectedTa, new TypeToken<ArrayList<TBase>>() {
						}.getType()));

						buttonPost.setEnabled(true);
						buttonPost.setText("UPDATE");
					}

					if ((getSelectPictureUriList() == null) || (getSelectPictureUriList().size() == 0)) {
						Intent intent = new Intent(InfocenterCreatePostActivity.this, SelectPictureActivity.class);
						startActivityForResult(intent, REQUEST_UPDATE_PICTURE_ACTIVITY);
					}

					break;

				case REQUEST_LOAD_IMAGE:
					processReceivedImageFromIntent(data);
					break;

				case REQUEST_SELECT_PICTURE_ACTIVITY:
					processSelectPictureActivity(data);
					break;

				// With pictures chosen or the TA just updated, the pictures are added and the
				// button is re-enabled; otherwise the chain ends on the post detail screen and
				// this activity finishes.
				case REQUEST_UPDATE_PICTURE_ACTIVITY:
					ArrayList<Uri> selectedImagePaths = data.getParcelableArrayListExtra("selectedImagesUriList");
					if (is_ta_updated || ((selectedImagePaths != null) && (selectedImagePaths.size() > 0))) {

						processSelectPictureActivity(data);
					} else {
						Intent intent = new Intent(this, PostDetailActivity.class);
						intent.putExtra("post", post);
						startActivity(intent);
						finish();
					}

					break;

				default:

					break;
			}
		}
	}


	/**
	 * This method is called when an image is populated from camera or device. This
	 * image is then added to the attachment list of the post.
	 *
	 * @param data : result intent of the camera or gallery.
	 */
	private void processReceivedImageFromIntent(Intent data) {
		try {
			boolean isCameraImage;
			if (data == null) {
				isCameraImage = true;
			} else {
				final String action = data.getAction();
				if (action == null) {
					isCameraImage = false;
				} else {
					isCameraImage = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}

			Uri result = null;
			if (isCameraImage) {
				// The captured file is resized to 500x500 bounds in place before being attached.
				// The file kept at capture time is used, since getPath on a FileProvider URI (API
				// 24 and up) is a provider path, not a file path.
				File cameraFile = cameraCaptureFile;
				Utility.resizeImage(cameraFile, 500, 500);
				result = Uri.fromFile(cameraFile);
			} else if (data.getData() != null) {
				// Utility.getPath turns the picked content URI into a file path, which is then
				// wrapped as a file URI so the upload can read the file directly.
				String fullPath = Utility.getPath(this, data.getData());
				result = Uri.fromFile(new File(fullPath));
			}

			if (result != null) {
				insertImageInList(new Attachment(Attachment.TYPE_IMAGE, result));
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.image_selection_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}


	/**
	 * This method is called to insert the thumbnail of image into attachment
	 * layout.
	 *
	 * @param attachment : attachment to be added to the post.
	 */
	private void insertImageInList(final Attachment attachment) {
		try {
			final Bitmap bitmap = attachment.isServerAttachment() ? Bitmap.createScaledBitmap(Utility.getDrawableBMP(attachment.getUri().toString()), 100, 100, true) : Utility.decodeSampledBitmapFromUri(this, attachment.getUri(), 100, 100);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.image_thumbnail, null);

					ImageView imageView = (ImageView) layout.getChildAt(0);
					imageView.setTag(attachment);
					imageView.setImageBitmap(bitmap);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 0, 0, 0);

					// The list entry and its view are added together so list and layout stay in
					// step; adding at index 0 puts the newest thumbnail first in the row.
					synchronized (layoutImageList) {
						attachmentList.add(attachment);
						layoutImageList.addView(layout, 0, layoutParams);
					}
					// The delayed scroll repeats the jump after the new child has been laid out,
					// since the immediate scroll below runs against the old width.
					scrollViewImages.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollViewImages.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						}
					}, 100);

					scrollViewImages.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
					ImageView delete = (ImageView) layout.getChildAt(1);
					delete.setTag(attachment);
					// A server attachment is only flagged as deleted and stays in the list, which
					// keeps it out of getSelectPictureUriList, while a local one is removed. In
					// edit mode the server delete is also sent with the attachment's UUID; the
					// thumbnail is removed either way.
					delete.setOnClickListener(v -> {
						final View parent = (View) v.getParent();
						if (parent != null) {
							Attachment tappedAttachment = (Attachment) v.getTag();
							if (tappedAttachment != null) {
								if (tappedAttachment.isServerAttachment())
									tappedAttachment.setIsDeleted(true);
								else
									attachmentList.remove(tappedAttachment);
							}
							if (!postId.isEmpty())
								deletePostAttachmet(tappedAttachment.getUUID());
							layoutImageList.removeView(parent);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This method is called after selecting pre defined images.
	 *
	 * @param data : list of Uri containing the attachment path.
	 */
	private void processSelectPictureActivity(Intent data) {

		if (data != null) {
			ArrayList<Uri> selectedPictures = data.getParcelableArrayListExtra("selectedImagesUriList");
			if ((selectedPictures != null) && (selectedPictures.size() > 0)) {
				for (Uri item : selectedPictures) {
					if (!isUriPresentInAttachmentList(item)) {
						insertImageInList(new Attachment(Attachment.TYPE_IMAGE, item));
					}
				}
				buttonPost.setEnabled(true);
				buttonPost.setText("UPDATE");
			}
		}
	}

	/**
	 * This method checks whether an image (Uri) is already present in attachmentList.
	 *
	 * @param uri : Uri to be searched in attachmentList.
	 * @return true if present.
	 */
	private boolean isUriPresentInAttachmentList(Uri uri) {
		for (Attachment attachment : attachmentList) {
			if (attachment.getUri().equals(uri)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Queries MediaStore for the DATA column and reads its first row; the starting path value is
	 * replaced whenever the query succeeds. The cursor is closed in finally. When the query or
	 * column lookup fails, the exception goes to the caller, where sendAttachments catches it.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String result = contentUri.getPath();
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * This method is called to fetch the list of selected pre defined images.
	 *
	 * @return list of Uri.
	 */
	private ArrayList<Uri> getSelectPictureUriList() {

		if ((attachmentList != null) && !attachmentList.isEmpty()) {
			ArrayList<Uri> uriList = new ArrayList<>();
			for (Attachment attachment : attachmentList) {
				if (!attachment.isDeleted() && !attachment.isServerAttachment())
					uriList.add(attachment.getUri());
			}
			return uriList;
		}
		return null;
	}

}
