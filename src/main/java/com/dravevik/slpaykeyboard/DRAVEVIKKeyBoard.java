/*
 * Builds an on-screen keyboard with letter, digit-and-symbol and number layouts, each with its key
 * order rotated by a random offset, and binds it to one EditText. Each accepted key goes into a
 * hidden EditText, and the bound field only receives one bullet per character, so the typed
 * characters are held in hiddenText. The layouts share one toolbar row and are swapped by removing
 * all child rows and adding the wanted ones; the small listener classes reach back into this
 * view's package-private fields to do this. init must run first to set the login id, the mode and
 * the bound field. The finish key then hands getPassword's native encoding of the hidden text to
 * the InputFinishListener.
 */
package com.dravevik.slpaykeyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DRAVEVIKKeyBoard extends TableLayout implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Key label size, passed to setTextSize and so read as scaled pixels; the preview popup uses
	 * 1.5 times this.
	 */
	private float textSize = 20;
	/**
	 * hiddenText holds the real characters and boundText holds the bullets; every edit applies at
	 * the same index in both, which keeps one bullet per hidden character. boundText stays null
	 * until BindEditText runs, so keys must not be pressed before init.
	 */
	Editable hiddenText, boundText;
	/**
	 * hiddenInput is an EditText set to GONE inside the toolbar row; boundEditText is the caller's
	 * visible field.
	 */
	EditText hiddenInput, boundEditText;

	/**
	 * Height of every key in pixels, shared by all the layout params built below.
	 */
	private int keyHeight;

	private LayoutParams rowLayoutParams;
	private TableRow.LayoutParams keyLayoutParams;
	TableRow toolbar;
	private TableRow firstLetterRow, secondLetterRow, thirdLetterRow,
			bottomRow;

	TableRow[] symbolPadRows;
	private TableRow[] numberPadRows;
	Button[] letterButtons;
	private Button[] symbolPadButtons;
	private Button[] numberPadButtons;

	/**
	 * Preview popup size and the key it currently sits over, all set in onTouch.
	 */
	private int popupWidth;
	private int popupHeight;
	private View touchedView;
	PopupWindow popupWindow;
	private TextView popupText;

	/**
	 * Inserted into the bound field in place of each real character.
	 */
	static String bullet = String.valueOf(((char) 0x2022));
	/**
	 * Base order of each letter row; buildLetterRows shows each row rotated by its own random
	 * offset.
	 */
	private static char[] qwertyLetters = new char[] { 'q', 'w', 'e', 'r', 't',
			'y', 'u', 'i', 'o', 'p' };
	private static char[] asdfLetters = new char[] { 'a', 's', 'd', 'f', 'g',
			'h', 'j', 'k', 'l' };
	private static char[] zxcvLetters = new char[] { 'z', 'x', 'c', 'v', 'b',
			'n', 'm' };

	/**
	 * show and hide read this flag rather than getVisibility.
	 */
	boolean visible = false;
	/**
	 * Selects what getPassword encodes; it is set by the init overloads and by setKaihu, and
	 * returned by isKaihu.
	 */
	private boolean accountOpening = false;
	InputFinishListener inputFinishListener;
	private String cardNo;
	/**
	 * Static, so every instance shares the timestamp of the most recently built keyboard; getMac
	 * and getPassword both pass it to native code.
	 */
	private static String calDate;
	/**
	 * True when the bound field was a plain number or number-password field; show then uses the
	 * number pad.
	 */
	private boolean passwordInput;
	/**
	 * Shared with ShiftClickListener, which flips it together with the case of every letter label.
	 */
	boolean shiftOn;
	/**
	 * Static, so the native library is loaded once per process, by the first instance built
	 * outside edit mode.
	 */
	private static boolean needLoadLibrary = true;

	private String appLoginId;
	/**
	 * The bound field's input type as it was before BindEditText replaced it.
	 */
	private int inputType;

	Context context;

	public DRAVEVIKKeyBoard(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initViews();
	}

	public DRAVEVIKKeyBoard(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Edit mode (the layout preview) skips the load and leaves the flag true, so a later real
		// instance still loads the library.
		if (!isInEditMode() && needLoadLibrary) {
			System.loadLibrary("EncPw");
			needLoadLibrary = false;
		}

		setBackgroundColor(Color.rgb(227, 231, 238));
		// 50 dp in pixels; Dp2Px returns 0 only when the density is below 0.01, and 100 px is used
		// in that case.
		this.keyHeight = (int) Dp2Px(50);
		if (this.keyHeight == 0) {
			this.keyHeight = 100;
		}

		rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Width 0 with a weight lets each TableRow split its width by weight. Each letter-layout
		// row's weights add up to 10, so the columns line up.
		keyLayoutParams = new TableRow.LayoutParams();
		keyLayoutParams.width = 0;
		keyLayoutParams.height = keyHeight;
		keyLayoutParams.weight = 1;

		toolbar = new TableRow(context);
		toolbar.setLayoutParams(rowLayoutParams);
		toolbar.setGravity(Gravity.CENTER);
		TableRow.LayoutParams wrapParams = new TableRow.LayoutParams();
		wrapParams.width = LayoutParams.WRAP_CONTENT;
		wrapParams.height = LayoutParams.WRAP_CONTENT;
		// The hidden field takes no space and is never drawn; getPassword reads its text.
		hiddenInput = new EditText(context);
		hiddenText = hiddenInput.getText();
		hiddenInput.setVisibility(GONE);
		toolbar.addView(hiddenInput);		
		ImageView keyboardIcon = new ImageView(context);
		keyboardIcon.setLayoutParams(wrapParams);
		// A missing or unreadable asset is only logged, and the icon stays empty; the other icon
		// loads behave the same way.
		try {
			keyboardIcon.setImageBitmap(ImageUtil.getImageBitmap(context, "down_b.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		toolbar.addView(keyboardIcon);

		TextView dismissText = new TextView(context);
		dismissText.setText("安全键盘");
		dismissText.setLayoutParams(wrapParams);
		// Tapping the toolbar text hides the keyboard.
		dismissText.setOnClickListener(new HideClickListener(this));
		int dismissPadding = Dp2Px(5);
		dismissText.setPadding(dismissPadding, dismissPadding, dismissPadding,
				dismissPadding);
		toolbar.addView(dismissText);
		// Taken once per construction; this becomes the calDate later passed to EncPw and clacMac.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		calDate = sdf.format(new Date(System.currentTimeMillis()));
		// All three layouts are built here, and switching layouts only swaps rows, so the random
		// key orders stay fixed for this instance's life.
		buildLetterRows();
		buildSymbolPad();
		buildNumberPad();
		// A keyboard declared visible in the layout is shown at once, in the letter layout,
		// because no field is bound yet and passwordInput is false.
		if (getVisibility() == VISIBLE) {
			show();
		}
	}

	/**
	 * The toolbar is added again each time because removeAllViews drops it along with the rows.
	 */
	final void showLetterLayout() {
		removeAllViews();
		addView(toolbar);
		addView(firstLetterRow);
		addView(secondLetterRow);
		addView(thirdLetterRow);
		addView(bottomRow);
	}

	/**
	 * Normally called through init. Copying the input type and filters onto the hidden field makes
	 * any length or character filter act on the real text, and onClick uses that to see whether an
	 * insert was accepted. The visible field is switched to a text password type so its content
	 * shows masked.
	 */
	public void BindEditText(EditText editText) {
		boundEditText = editText;
		inputType = boundEditText.getInputType();
		hiddenInput.setInputType(inputType);
		hiddenInput.setFilters(boundEditText.getFilters());
		boundEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		boundText = boundEditText.getEditableText();
		// Read again after the hidden field's type and filters change, so later inserts and
		// deletes go to its current editable.
		hiddenText = hiddenInput.getEditableText();
		// Only these two exact values select the number pad; for example, TYPE_CLASS_NUMBER |
		// TYPE_NUMBER_FLAG_DECIMAL gives false, and the field gets the letter layout.
		passwordInput = inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
				|| inputType == InputType.TYPE_CLASS_NUMBER;
		// From here on, touches and focus changes on the bound field open and close this keyboard.
		boundEditText.setOnTouchListener(new EditTouchListener(this));
		boundEditText
				.setOnFocusChangeListener(new FocusChangeListener(this));
	}
	
	/**
	 * Fills letterButtons 0-9, 10-18 and 19-25 for the three letter rows, then builds the bottom
	 * row and the preview popup.
	 */
	private void buildLetterRows() {
		firstLetterRow = new TableRow(context);
		firstLetterRow.setLayoutParams(rowLayoutParams);
		letterButtons = new Button[26];
		int length = qwertyLetters.length;
		// offset is always in 0..length-1 because Math.random() is below 1; with offset 3 the top
		// row reads r t y u i o p q w e.
		int offset = (int) (length * Math.random());
		for (int i = 0; i < 10; i++) {
			letterButtons[i] = new Button(context);
			letterButtons[i].setTextSize(textSize);
			letterButtons[i].setPadding(0, 0, 0, 0);
			letterButtons[i].setText(String.valueOf(qwertyLetters[(i + offset)
					% length]));
			letterButtons[i].setLayoutParams(keyLayoutParams);
			letterButtons[i].setOnTouchListener(this);
			letterButtons[i].setOnClickListener(this);
			letterButtons[i].setAllCaps(false);
			firstLetterRow.addView(letterButtons[i]);
		}

		secondLetterRow = new TableRow(context);
		secondLetterRow.setLayoutParams(rowLayoutParams);
		// Half-width spacers at both ends give 0.5 + 9 + 0.5 = 10, the same total weight as the
		// top row, which indents the row by half a key.
		TableRow.LayoutParams _05Params = new TableRow.LayoutParams();
		_05Params.width = 0;
		_05Params.height = keyHeight;
		_05Params.weight = 0.5f;
		View _05Pad = new View(context);
		_05Pad.setLayoutParams(_05Params);
		secondLetterRow.addView(_05Pad);

		length = asdfLetters.length;
		offset = (int) (length * Math.random());
		for (int i = 10, j = 0; i < 19; i++, j++) {
			letterButtons[i] = new Button(context);
			letterButtons[i].setTextSize(textSize);
			letterButtons[i].setPadding(0, 0, 0, 0);
			letterButtons[i].setText(String.valueOf(asdfLetters[(j + offset)
					% length]));
			letterButtons[i].setLayoutParams(keyLayoutParams);
			letterButtons[i].setOnTouchListener(this);
			letterButtons[i].setOnClickListener(this);
			letterButtons[i].setAllCaps(false);
			secondLetterRow.addView(letterButtons[i]);
		}

		View _05Pad2 = new View(context);
		_05Pad2.setLayoutParams(_05Params);
		secondLetterRow.addView(_05Pad2);

		thirdLetterRow = new TableRow(context);
		thirdLetterRow.setLayoutParams(rowLayoutParams);
		// Shift and delete take 1.5 each, so 1.5 + 7 + 1.5 = 10; the same params also size the 123
		// key.
		TableRow.LayoutParams _15Params = new TableRow.LayoutParams();
		_15Params.width = 0;
		_15Params.height = keyHeight;
		_15Params.weight = 1.5f;
		ImageButton shiftButton = new ImageButton(context);
		try {
			shiftButton.setImageBitmap(ImageUtil.getImageBitmap(
					context, "shift_off.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		shiftButton.setLayoutParams(_15Params);
		shiftButton.setOnClickListener(new ShiftClickListener(this));
		thirdLetterRow.addView(shiftButton);
		length = zxcvLetters.length;
		offset = (int) (length * Math.random());
		for (int i = 19, j = 0; i < 26; i++, j++) {
			letterButtons[i] = new Button(context);
			letterButtons[i].setTextSize(textSize);
			letterButtons[i].setPadding(0, 0, 0, 0);
			letterButtons[i].setText(String.valueOf(zxcvLetters[(j + offset)
					% length]));
			letterButtons[i].setLayoutParams(keyLayoutParams);
			letterButtons[i].setOnTouchListener(this);
			letterButtons[i].setOnClickListener(this);
			letterButtons[i].setAllCaps(false);
			thirdLetterRow.addView(letterButtons[i]);
		}
		// Removes one character on click and clears everything on a long press.
		ImageButton deleteButton = new ImageButton(context);
		deleteButton.setLayoutParams(_15Params);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		deleteButton.setOnLongClickListener(new ClearLongClickListener(this));
		try {
			deleteButton.setImageBitmap(ImageUtil.getImageBitmap(
					context,"sym_keyboard_delete_lxx_light.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		thirdLetterRow.addView(deleteButton);

		bottomRow = new TableRow(context);
		bottomRow.setLayoutParams(rowLayoutParams);
		// The bottom row's weights, 1.5 + 1 + 4 + 1 + 2.5, also add up to 10.
		Button numSwitch = new Button(context);
		numSwitch.setTextSize(textSize);
		numSwitch.setPadding(0, 0, 0, 0);
		numSwitch.setText("123");
		numSwitch.setLayoutParams(_15Params);
		numSwitch.setOnClickListener(new NumberSwitchListener(this));
		bottomRow.addView(numSwitch);
		Button commaButton = new Button(context);
		commaButton.setTextSize(textSize);
		commaButton.setPadding(0, 0, 0, 0);
		commaButton.setText(",");
		// Comma and dot get the touch listener and so show a preview; space, 123 and the finish
		// key do not.
		commaButton.setOnTouchListener(this);
		commaButton.setOnClickListener(this);
		commaButton.setLayoutParams(keyLayoutParams);
		bottomRow.addView(commaButton);
		// Wired to SpaceClickListener rather than onClick, because onClick would insert this
		// button's label.
		Button space = new Button(context);
		space.setTextSize(textSize);
		space.setPadding(0, 0, 0, 0);
		space.setText("空格");
		space.setOnClickListener(new SpaceClickListener(this));
		TableRow.LayoutParams _4_Params = new TableRow.LayoutParams();
		_4_Params.width = 0;
		_4_Params.height = keyHeight;
		_4_Params.weight = 4f;
		space.setLayoutParams(_4_Params);
		bottomRow.addView(space);

		Button dotBtn = new Button(context);
		dotBtn.setTextSize(textSize);
		dotBtn.setPadding(0, 0, 0, 0);
		dotBtn.setText(".");
		dotBtn.setOnTouchListener(this);
		dotBtn.setOnClickListener(this);
		dotBtn.setLayoutParams(keyLayoutParams);
		bottomRow.addView(dotBtn);

		Button commitButton = new Button(context);
		commitButton.setTextSize(textSize);
		commitButton.setPadding(0, 0, 0, 0);
		commitButton.setText("完成");
		commitButton.setOnClickListener(new FinishClickListener(this));
		TableRow.LayoutParams _25_Params = new TableRow.LayoutParams();
		_25_Params.width = 0;
		_25_Params.height = keyHeight;
		_25_Params.weight = 2.5f;
		commitButton.setLayoutParams(_25_Params);
		bottomRow.addView(commitButton);

		// One shared popup previews the pressed key. Because setTouchable is false, touches pass
		// to the keys under it.
		popupWindow = new PopupWindow(context);
		popupText = new TextView(context);
		popupText.setTextSize(textSize * 1.5f);
		popupText.setBackgroundColor(Color.WHITE);
		popupText.setPadding(0, 0, 0, 0);
		popupText.setGravity(Gravity.CENTER);
		popupWindow.setContentView(popupText);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(0);
		popupWindow.setTouchable(false);
	}

	/**
	 * Joins calDate, data and the login id in that order and returns clacMac's result.
	 * StringBuffer appends a null login id as the text null.
	 */
	public String getMac(String data) {
		data = new StringBuffer(calDate).append(data).append(appLoginId)
				.toString();
		return clacMac(data);
	}

	public String getCalDate() {
		return calDate;
	}

	/**
	 * Reads the hidden field's text. In account-opening mode the plain text goes to EncPw.
	 * Otherwise EncPw gets the card number followed by getMd5 of the text, and String.valueOf
	 * turns a null card number into the text null.
	 */
	public String getPassword() {
		if (accountOpening) {
			return EncPw(appLoginId, calDate, hiddenInput.getText().toString());
		} else {
			return EncPw(appLoginId, calDate,
					new StringBuilder(String.valueOf(cardNo)).append(
							getMd5(hiddenInput.getText().toString())).toString());
		}
	}

	/**
	 * Digits fill a 3x3 grid plus one key in the last row, each labelled (index + offset) % 10, so
	 * all ten digits appear once in rotated order. For example, offset 7 gives 7 8 9 / 0 1 2 / 3 4
	 * 5, and 6 on the last key. These keys use onClick but have no touch listener, so they show no
	 * preview.
	 */
	private void buildSymbolPad() {
		symbolPadButtons = new Button[10];
		symbolPadRows = new TableRow[4];
		int offset = (int) (10 * Math.random());
		for (int i = 0; i < 3; i++) {
			symbolPadRows[i] = new TableRow(context);
			symbolPadRows[i].setLayoutParams(rowLayoutParams);
			for (int j = 0; j < 3; j++) {
				int cur = i * 3 + j;
				symbolPadButtons[cur] = new Button(context);
				symbolPadButtons[cur].setLayoutParams(keyLayoutParams);
				symbolPadButtons[cur].setText(String
						.valueOf((cur + offset) % 10));
				symbolPadButtons[cur].setTextSize(textSize);
				symbolPadButtons[cur].setOnClickListener(this);
				symbolPadRows[i].addView(symbolPadButtons[cur]);
			}
			Button button;
			// The fourth column of the grid rows holds delete, * and #; * and # go through onClick
			// and insert their labels.
			switch (i) {
			case 0:
				ImageButton deleteButton = new ImageButton(context);
				deleteButton.setLayoutParams(keyLayoutParams);
				try {
					deleteButton.setImageBitmap(ImageUtil.getImageBitmap(
							context,"sym_keyboard_delete_lxx_light.png"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				deleteButton.setOnClickListener(new DeleteClickListener(this));
				deleteButton
						.setOnLongClickListener(new ClearLongClickListener(this));
				symbolPadRows[i].addView(deleteButton);
				break;
			case 1:
				button = new Button(context);
				button.setLayoutParams(keyLayoutParams);
				button.setText("*");
				button.setTextSize(textSize);
				button.setOnClickListener(this);
				symbolPadRows[i].addView(button);
				break;
			case 2:
				button = new Button(context);
				button.setLayoutParams(keyLayoutParams);
				button.setText("#");
				button.setTextSize(textSize);
				button.setOnClickListener(this);
				symbolPadRows[i].addView(button);
				break;
			}

		}
		symbolPadRows[3] = new TableRow(context);
		symbolPadRows[3].setLayoutParams(rowLayoutParams);

		// The abc key returns to the letter layout through AbcSwitchListener.
		Button abcSwitch = new Button(context);
		abcSwitch.setLayoutParams(keyLayoutParams);
		abcSwitch.setText("abc");
		abcSwitch.setOnClickListener(new AbcSwitchListener(this));
		symbolPadRows[3].addView(abcSwitch);

		symbolPadButtons[9] = new Button(context);
		symbolPadButtons[9].setLayoutParams(keyLayoutParams);
		symbolPadButtons[9].setText(String.valueOf((offset + 9) % 10));
		symbolPadButtons[9].setTextSize(textSize);
		symbolPadButtons[9].setOnClickListener(this);
		symbolPadRows[3].addView(symbolPadButtons[9]);

		Button space = new Button(context);
		space.setLayoutParams(keyLayoutParams);
		space.setText("空格");
		space.setTextSize(textSize);
		space.setOnClickListener(new SpaceClickListener(this));
		symbolPadRows[3].addView(space);

		Button finishButton = new Button(context);
		finishButton.setText("完成");
		finishButton.setTextSize(textSize);
		finishButton.setLayoutParams(keyLayoutParams);
		finishButton.setOnClickListener(new FinishClickListener(this));
		symbolPadRows[3].addView(finishButton);
	}

	/**
	 * Builds the same rotated digit grid as the symbol pad, with its own offset, and a last row of
	 * delete, the tenth digit and finish. This pad has no switch key, so a numeric field stays on
	 * it.
	 */
	private void buildNumberPad() {
		numberPadButtons = new Button[10];
		numberPadRows = new TableRow[4];
		int offset = (int) (10 * Math.random());
		for (int i = 0; i < 3; i++) {
			numberPadRows[i] = new TableRow(context);
			numberPadRows[i].setLayoutParams(rowLayoutParams);
			for (int j = 0; j < 3; j++) {
				int cur = i * 3 + j;
				numberPadButtons[cur] = new Button(context);
				numberPadButtons[cur].setLayoutParams(keyLayoutParams);
				numberPadButtons[cur].setText(String
						.valueOf((cur + offset) % 10));
				numberPadButtons[cur].setTextSize(textSize);
				numberPadButtons[cur].setOnClickListener(this);
				numberPadRows[i].addView(numberPadButtons[cur]);
			}
		}
		numberPadRows[3] = new TableRow(context);
		numberPadRows[3].setLayoutParams(rowLayoutParams);
		ImageButton deleteButton = new ImageButton(context);
		deleteButton.setLayoutParams(keyLayoutParams);
		try {
			deleteButton.setImageBitmap(ImageUtil.getImageBitmap(context,
					"sym_keyboard_delete_lxx_light.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		deleteButton.setOnLongClickListener(new ClearLongClickListener(this));
		numberPadRows[3].addView(deleteButton);

		numberPadButtons[9] = new Button(context);
		numberPadButtons[9].setLayoutParams(keyLayoutParams);
		numberPadButtons[9].setText(String.valueOf((offset + 9) % 10));
		numberPadButtons[9].setTextSize(textSize);
		numberPadButtons[9].setOnClickListener(this);
		numberPadRows[3].addView(numberPadButtons[9]);

		Button finishButton = new Button(context);
		finishButton.setText("完成");
		finishButton.setTextSize(textSize);
		finishButton.setLayoutParams(keyLayoutParams);
		finishButton.setOnClickListener(new FinishClickListener(this));
		numberPadRows[3].addView(finishButton);
	}

	/**
	 * Rounds to the nearest pixel for non-negative input; for example, 50 dp at density 2.75 gives
	 * 137.5 + 0.5 = 138 px.
	 */
	public int Dp2Px(float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}  

	public String getAppLoginId() {
		return appLoginId;
	}

	public String getCardNo() {
		return cardNo;
	}

	/**
	 * Looked up from the application context on every call.
	 */
	public InputMethodManager getInputMethodManager() {
		return  (InputMethodManager) context.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Acts only when show has set the flag, so repeated calls have no extra effect.
	 */
	public void hide() {
		if (visible) {
			setVisibility(GONE);
			visible = false;
		}
	}

	public boolean hideSoftInputFromWindow(IBinder windowToken) {
		return hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Returns false when no InputMethodManager is available, and otherwise the manager's own
	 * result.
	 */
	public boolean hideSoftInputFromWindow(IBinder windowToken, int flags) {
		InputMethodManager imm = getInputMethodManager();
		if (imm != null) {
			return imm.hideSoftInputFromWindow(windowToken, flags);
		}
		return false;
	}

	/**
	 * Account-opening setup: no card number is stored, and getPassword encodes the raw text. The
	 * field is bound last.
	 */
	public void init(String appLoginId, EditText editText) {
		this.appLoginId = appLoginId;
		this.accountOpening = true;
		BindEditText(editText);
	}

	/**
	 * Card setup: getPassword puts the card number in front of the getMd5 result.
	 */
	public void init(String appLoginId, String cardNo, EditText editText) {
		this.appLoginId = appLoginId;
		this.accountOpening = false;
		this.cardNo = cardNo;
		BindEditText(editText);
	}

	public boolean isKaihu() {
		return accountOpening;
	}

	/**
	 * Receives the delayed dismiss messages that onTouch sends.
	 */
	private Handler dismissHandler = new DismissHandler(this);

	/**
	 * Handles every letter, digit, comma, dot, * and # key by inserting the button's label at the
	 * hidden cursor. If a copied filter rejects the character, the cursor does not move and no
	 * bullet is added. The labels change with shift, so the inserted case follows the shift state.
	 */
	public void onClick(View button) {
		int start = hiddenInput.getSelectionStart();
		hiddenText.insert(start, ((Button) button).getText().toString());
		// the visible field only shows a bullet for each accepted character
		if (start < hiddenInput.getSelectionStart()) {
			boundText.insert(start, bullet);
		}
	}

	/**
	 * On down and move, shows the preview over the touched key; on any other action, such as up or
	 * cancel, asks the handler to dismiss it 100 ms later. Returning false lets the button still
	 * handle the touch and fire its click.
	 */
	public boolean onTouch(View button, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			// For example, a 100 x 138 px key gives a 150 x 165 px preview, an x offset of -25 to
			// centre it and a y offset of -303. showAsDropDown anchors below the key, so moving up
			// by the key height plus the preview height places the preview just above the key.
			popupWidth = (int) (button.getWidth() * 1.5);
			popupHeight = (int) (button.getHeight() * 1.2);
			int popupOffsetX = -(popupWidth - button.getWidth()) / 2;
			int popupOffsetY = -(popupHeight + button.getHeight());
			// The tenth top-row key keeps a y offset of 0, so its preview opens below it.
			if (button == letterButtons[9]) {
				popupOffsetY = 0;
			}
			popupText.setText(((Button) button).getText());
			if (popupWindow.isShowing()) {
				// Any touch cancels a pending dismissal; sliding onto another key moves the
				// preview, staying on the same key leaves it in place.
				dismissHandler.removeMessages(0);
				if (touchedView != button) {
					touchedView = button;
					popupWindow.update(button, popupOffsetX, popupOffsetY, -1,
							-1);
				}
			} else {
				touchedView = button;
				// The size is set only when the popup opens. Later update calls pass -1 to keep
				// it, so sliding onto a key of another size keeps the first key's preview size.
				popupWindow.setWidth(popupWidth);
				popupWindow.setHeight(popupHeight);
				dismissHandler.removeMessages(0);
				popupWindow.showAsDropDown(button, popupOffsetX, popupOffsetY);
			}
		} else {
			// The next down or move removes this message, so quick successive presses reuse the
			// open popup.
			dismissHandler.sendEmptyMessageDelayed(0, 100);
		}
		return false;
	}

	/**
	 * Native functions from the library loaded in initViews; calling them before that load throws
	 * UnsatisfiedLinkError.
	 */
	private static native String EncPw(String appId, String calDate,
			String password);

	private static native String clacMac(String data);

	private static native String getMd5(String data);

	public void setAppLoginId(String appLoginId) {
		this.appLoginId = appLoginId;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setInputFinishListener(InputFinishListener inputFinishListener) {
		this.inputFinishListener = inputFinishListener;
	}

	public void setKaihu(boolean kaihu) {
		this.accountOpening = kaihu;
	}

	/**
	 * Rebuilds the rows on every call, so a keyboard left on the symbol pad returns to its default
	 * layout the next time it is shown. It also asks the input method manager to hide the soft
	 * keyboard for this window.
	 */
	public void show() {
		if (passwordInput) {
			removeAllViews();
			addView(toolbar);
			for (int i = 0; i < numberPadRows.length; i++) {
				addView(numberPadRows[i]);
			}
		} else {
			showLetterLayout();
		}
		hideSoftInputFromWindow(getWindowToken());
		if (!visible) {
			setVisibility(VISIBLE);
			visible = true;
		}
	}

	public boolean showSoftInput(View view, int flags) {
		InputMethodManager imm = getInputMethodManager();
		if (imm != null) {
			return imm.showSoftInput(view, flags);
		}
		return false;
	}

}
