/*
 * Runs one round of a letter-guessing puzzle. It loads one question for the chosen game type from
 * the database, builds answer cells and a bank of buttons_count letter buttons, and checks the
 * answer whenever a letter lands in a cell. A button click calls AnimateBtn; when that animation
 * ends it calls checkResult, which leads to CorrectAnswer or IncorrectAnswer. Per-button state
 * (btnStrings, btnEnabler) and per-cell state (textStrings, textEnabler, textOpened) sit in
 * parallel arrays indexed like buttonsChars and wordChars. Paid hints spend coins, and an
 * unfinished round is saved to preferences on back and restored in onCreate. The screen also
 * handles billing, rewarded video, banner ads, VK group joining and wall posting, Facebook sharing
 * and a rotating promo icon.
 */
package com.garbevan.riddles;

import static com.garbevan.riddles.Constant.*;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.common.collect.ImmutableList;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.requests.VKRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Implements OnDismissListener only so that currentDialog can be cleared when the reward dialog
 * closes.
 */
public class GameActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Reward dialog that is showing now. ShowInfoCoins sets it, onDismiss clears it, and onResume
     * re-shows it.
     */
    private Dialog currentDialog;
    /**
     * Set when the screen is being left or the answer is correct. While it is true, the hint and
     * diamond panels refuse to open and back presses are swallowed until isFinished is also true.
     */
    Boolean inProgress = false;
    /**
     * Question id read through GetLastId. The DbAdapter getters receive it to pick the question
     * for this round.
     */
    long last_id = 0;
    int level = 1;
    /**
     * Game mode taken from the "gameType" intent extra, or zagadki when there are no extras. It
     * selects the question table, colours, tutorial texts and preference keys.
     */
    Constant.gameType currentGameType = null;
    /**
     * Total number of letter buttons. Half go in each of the two rows, and it also caps the answer
     * length that GenerateWordLetters accepts.
     */
    int buttons_count = 16;
    /**
     * True while the open-one-letter hint waits for the player to tap a cell. Letter buttons and
     * other hints ignore input until a cell tap clears it.
     */
    private Boolean openOne = false;
    /**
     * Set once the remove-unused-letters hint has run in this round. DeleteUnusedClick refuses to
     * run a second time, and SaveState stores this flag so the hint can be replayed after a
     * restore.
     */
    private Boolean deleteUse = false;
    /**
     * Set by the show-answer hint. CorrectAnswer then pays fewer coins, and letter buttons stop
     * playing click sounds while they are pressed automatically.
     */
    private Boolean skipUsed = false;
    /**
     * Set whenever the open-one-letter hint is started. Together with deleteUse and skipUsed it
     * decides whether CorrectAnswer grants the no-hints achievement.
     */
    private Boolean openedOne = false;
    /**
     * Set on a correct answer. From then on letter buttons and hints do nothing, and the back
     * callback stops blocking.
     */
    private Boolean isFinished = false;
    /**
     * Seconds left on the 50-second point timer. CorrectAnswer adds it to a base of 50 points.
     */
    int PointInc = 1;
    /**
     * Coin prices of the three paid hints: open one letter, remove unused letters, and show the
     * whole answer.
     */
    int openOnePrice = 7;
    int deletePrice = 10;
    int skipPrice = 15;
    /**
     * Checked in onActivityResult. When set, it is reset and one video reward is granted.
     */
    private Boolean videoViewed = false;
    /**
     * True when the saved unfinished state matched this question and was restored. SaveState then
     * clears the saved id instead of writing a new snapshot.
     */
    private Boolean is_recovered = false;

    /**
     * Last display time per tag, used to throttle billing toasts to one per second. Only the
     * "billingToast" key is ever used.
     */
    private Map<String, Long> lastToastMap = new WeakHashMap<>();
    /**
     * Receives purchase results from the billing client. Each PURCHASED item is first rewarded
     * through AfterBuyEvent and then consumed through handlePurchase. Cancel and error results
     * only produce a message, and the whole body is skipped unless LastBuyTimeOk allows it.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
        if (LastBuyTimeOk()) {
            Constant.Languages language = GetLanguage(GameActivity.this);
            String str = "";
            // A null purchase list with an OK code falls through to no toast, because str stays
            // empty.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)  {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        AfterBuyEvent(purchase.getSkus().get(0));
                        handlePurchase(purchase);
                    }
                }
            }
            else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (language ==  Languages.Russian)
                {
                    str = "Пользователь отменил процесс покупки";
                }
                else {
                    str = "In-app purchase cancelled by user";
                }
            }
            else {
                if (language == Languages.Russian)
                {
                    str = "При покупке произошла ошибка";
                }
                else {
                    str = "An error occurred while purchasing";
                }
            }

            // One timestamp guards all billing toasts, so a burst of callbacks shows at most one
            // message.
            Long lastClickTime = lastToastMap.get("billingToast");
            // Поскольку все считывать надо по-сути для одного, то константа - просто тэг
            long currentTime = SystemClock.uptimeMillis();
            // Example: a toast shown at uptime 5000 ms blocks another at 5600 ms (600 < 1000) and
            // allows one at 6000 ms. The timestamp is stored even when str is empty, so a
            // successful purchase also delays the next message.
            if (lastClickTime == null || (currentTime - lastClickTime >= 1000)) {
                lastToastMap.put("billingToast", currentTime);
                if (!str.equals(""))
                    Toast.makeText(GameActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Created once in ConnectBilling and reused for every query, purchase flow and consume call.
     */
    private BillingClient billingClient;
    /**
     * Letter buttons in creation order. Index i matches btnStrings[i], btnEnabler[i] and the
     * button's tag string.
     */
    ArrayList<Button> buttonsChars = new ArrayList<>();
    /**
     * One TextView per answer character, separators included. Index i matches textStrings,
     * textEnabler and textOpened.
     */
    ArrayList<TextView> wordChars = new ArrayList<>();
    int tagNumber = 0;
    /**
     * Sound names for letter clicks. The button index modulo 8 picks one, so buttons 0 and 8 share
     * a sound.
     */
    String [] sounds = {"letter1","letter2","letter3","letter4","letter5","letter6","letter7","letter8"};
    /**
     * Question loaded in onCreate. Its answer builds the cells, its question drives the text or
     * picture, and its game_id keys the saved state.
     */
    Question quest = null;
    /**
     * Number of answer cells whose final vertical shake has ended. It is compared with
     * wordChars.size().
     */
    int charCountAnimated = 0;

    private CountDownTimer timer;
    private CountDownTimer timerPoints;
    /**
     * Debounce window in milliseconds, used for repeated taps on the same letter button and for
     * cell taps right after a letter move.
     */
    private final long minimumInterval = 350;

    // Creating HashMap
    private Map<View, Long> lastClickMap = new WeakHashMap<>();
    /**
     * Banner view created only when the Appodeal banner is not in use. Pause, resume and destroy
     * touch it only in that case.
     */
    AdView adView;

    /**
     * Becomes true when billing setup returns OK. StartBuyEvent refuses to query products until
     * then.
     */
    boolean billingAvailability = false;
    /**
     * Counts billing disconnects. onBillingServiceDisconnected reconnects only while the count is
     * below 4.
     */
    int reconnectCount = 0;

    /**
     * Advert index captured when the promo icon is shown. ShowPromoDialog and PromoClick use it
     * because promoId has already moved on to the next advert.
     */
    int currentPromoId = 0;
    /**
     * True while the promo overlay is open, so the back callback closes it before anything else.
     */
    Boolean promoDialogOpen = false;
    /**
     * Guards the promo ViewStub: inflate may run only once, after which the stub is gone from the
     * hierarchy.
     */
    Boolean promoInflated = false;
    /**
     * Product ids for the three in-app items. AfterBuyEvent maps the first two to 300 and 1000
     * coins, and the third to unlimited open-one hints.
     */
    static final String ITEM_SKU300 = "riddles_coins_300";
    static final String ITEM_SKU1000 = "riddles_coins_1000";
    static final String ITEM_SKU_TIPS = "riddles_tips";

    // VK
    boolean isJoinGroup = false;
    /**
     * isJoinGroup and isSendOnWall record which VK action started a login. After a successful
     * login, onActivityResult repeats that action.
     */
    boolean isSendOnWall = false;
    /**
     * Time of the last Facebook share attempt, used to ignore repeats within 3 seconds.
     */
    long sendCertClickTime = 0;

    ShareDialog shareDialog;

    /**
     * Pool of filler letters for Russian answers. GetRandomiseLetters draws from it only letters
     * that are not already among the button letters.
     */
    static final String[] RussianLetters =
            new String[]{"А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т", "У", "Ч", "Ш", "Ы", "Я"};
    /**
     * Filler pool for English answers, the full 26-letter alphabet.
     */
    static final String[] EnglishLetters =
            new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Letter shown on each button. It is filled in GenerateWordLetters and saved as last_buttons.
     */
    private String[] btnStrings;
    /**
     * True while a button is free to be placed. AnimateBtn, DeleteUnusedClick and undoChar change
     * it.
     */
    private Boolean[] btnEnabler;
    /**
     * Letter currently in each cell. An empty string means an empty cell, while " " and "-" mark
     * fixed separators.
     */
    private String[] textStrings;
    /**
     * Whether tapping a cell may act on it: true for user-filled cells, and for every non-opened
     * cell during the open-one hint.
     */
    private Boolean[] textEnabler;
    /**
     * Cells revealed by the open-one hint. They are shown green and are never undone by taps,
     * ResetChars or the show-answer hint.
     */
    private Boolean[] textOpened;

    /**
     * Time of the last letter-button move. A cell tap within minimumInterval after it is ignored,
     * so the same touch cannot fill and then undo a cell.
     */
    Long lastClickForText = 0L;
    Boolean correctAnswer = false;

    /**
     * Permissions requested at VK login: wall posting, photo upload and group membership.
     */
    private static VKScope[] sMyScope = new VKScope[] {
            VKScope.WALL,
            VKScope.PHOTOS,
            VKScope.GROUPS
    };

    /**
     * Builds the round in a fixed order. Density and ads come first, then billing and the
     * question, then the cells and buttons, then the restore of saved progress, and last the
     * tutorials and promo. Several missing-view checks return early and skip everything after
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars in sticky immersive mode. Dialogs repeat this
        // through UpdateDialogWindow.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String gameType = extras.getString("gameType");
            // Enum valueOf throws if the extra is missing or is not an exact constant name, so
            // callers must pass gameType.name().
            currentGameType = Constant.gameType.valueOf(gameType);
        }
        else
        {
            currentGameType = Constant.gameType.zagadki; // Базовый - ничего никогда не должно грузиться
        }

        // Registered before anything else so back presses are handled even when setup returns
        // early.
        AddBackClickCallback();

        Languages language = GetLanguage(this);
        level = GetLevel(this, currentGameType, language);

        Constant.isFromGame = true;
        // Must run before any text is sized, because startDensity scales the answer cells, the
        // buttons and several labels.
        TakeDensity();

        PrepareBottomAdvert();
        PrepareInterface();
        Constant.LoadInterstitial(this);
        InitializeRewardedListeners();
        Constant.gamePlayed = true;

        // Starts the billing connection. When setup succeeds it also redeems purchases that were
        // made but never consumed.
        ConnectBilling();

        last_id = GetLastId(this, currentGameType, language);
        InitializeListeners();
        // The database is open only for the question lookup and is closed before any UI work.
        DbAdapter db = new DbAdapter(this); db.open();
        int colorSound = R.drawable.states_free_hint_zagadki;
        int idLevel = R.drawable.zadadki_level_back;
        int idHead = R.color.head_zagadki;
        // zagadki keeps the default colours and drawables set above. Each other case overrides the
        // header colour, the level background and the video-button drawable.
        switch (currentGameType) {
            case zagadki: {
                quest = db.getZagadki(last_id, language);
                break;
            }
            case rebusi: {
                quest = db.getRebusi(last_id, language);
                idHead = R.color.head_rebusi;
                idLevel = R.drawable.rebusy_level_back;
                colorSound = R.drawable.states_free_hint_rebus;
                break;
            }
            case sharadi: {
                quest = db.getSharadi(last_id, language);
                idHead = R.color.head_sharadi;
                idLevel = R.drawable.sharady_level_back;
                colorSound = R.drawable.states_free_hint_sharady;
                break;
            }
            case cubraya: {
                // The cubraya lookup takes no language, unlike the other three modes.
                quest = db.getCubraya(last_id);
                idHead = R.color.head_cubraya;
                idLevel = R.drawable.cubraya_level_back;
                colorSound = R.drawable.states_free_hint_cubraya;
                break;
            }
        }
        db.close();

        // The how-to-play button for rebuses is shown only in rebus mode, and kept INVISIBLE
        // elsewhere so the layout does not shift.
        ImageButton rebus_btn = (ImageButton) findViewById(R.id.rebus_ask_btn);
        if (rebus_btn != null) {
            if (currentGameType == gameType.rebusi)
                rebus_btn.setVisibility(View.VISIBLE);
            else rebus_btn.setVisibility(View.INVISIBLE);
        }

        // Если нет больше уровней, то возвращаемся на ChooseActivity
        if (quest.question == null)
        {
            // A null question means this mode has no levels left. The player goes back to the
            // chooser with a message, and the rest of setup is skipped.
            LoadChooseActivity(true);
            return;
        }

        UpdateJoinGroup();

        ImageButton videoButton = (ImageButton)findViewById(R.id.video_button);
        if (videoButton != null)
        {
            videoButton.setImageResource(colorSound);
        }

        // The video button appears now if an ad is already loaded. Otherwise the rewarded-loaded
        // callback shows it later.
        if (IsAdult(this) && RewardedIsLoaded())
        {
            ShowVideoButton();
        }

        LinearLayout idGameLevel = (LinearLayout)findViewById(R.id.game_level_linear);
        if (idGameLevel != null) {
            setBack(this, idGameLevel, idLevel);
        }

        AutoResizeTextView txtLevel = (AutoResizeTextView)findViewById(R.id.game_level);
        if (txtLevel != null){
            txtLevel.setTextAutoSize(String.valueOf(level));
        }

        FrameLayout idFrameLevel = (FrameLayout)findViewById(R.id.frame_behind_level);
        if (idFrameLevel != null)
        {
            idFrameLevel.setBackgroundColor(ContextCompat.getColor(this, idHead));
        }

        LinearLayout idGameHeaderLeft = (LinearLayout)findViewById(R.id.game_header_left);
        if (idGameHeaderLeft != null)
        {
            idGameHeaderLeft.setBackgroundColor(ContextCompat.getColor(this, idHead));
        }

        LinearLayout idGameHeaderRight = (LinearLayout)findViewById(R.id.game_header_right);
        if (idGameHeaderRight != null)
        {
            idGameHeaderRight.setBackgroundColor(ContextCompat.getColor(this, idHead));
        }

        AutoResizeTextView game_text = (AutoResizeTextView)findViewById(R.id.game_text_quest);
        ImageView game_image = (ImageView)findViewById(R.id.game_picture);
        // In Russian, riddles, charades and cubraya show text and rebuses show a picture. In
        // English only riddles show text, and every other mode shows a picture.
        if (language == Languages.Russian)
        {
            if (currentGameType == gameType.zagadki || currentGameType == gameType.sharadi
                    || currentGameType == gameType.cubraya)
            {
                // A missing text view ends onCreate here, so no cells or buttons are built.
                if (game_text == null)
                    return;
                if (game_image != null)
                    game_image.setVisibility(View.INVISIBLE);
                game_text.setTextSizeFull(30, startDensity);
                game_text.setTextAutoSize(quest.question);
            }
            else
            {
                if (game_text != null)
                {
                    game_text.setVisibility(View.INVISIBLE);
                }
                if (game_image == null)
                    return;
                game_image.setVisibility(View.VISIBLE);
                // The question string is used as a drawable resource name. getIdentifier returns 0
                // when no drawable has that name.
                int resId = getResources().getIdentifier(quest.question, "drawable", this.getPackageName());
                game_image.setImageResource(resId);
            }
        }
        else
        {
            if (currentGameType == gameType.zagadki)
            {
                if (game_text == null)
                    return;
                if (game_image != null)
                    game_image.setVisibility(View.INVISIBLE);
                game_text.setTextSizeFull(30, startDensity);
                game_text.setTextAutoSize(quest.question);
            }
            else
            {
                if (game_text != null)
                {
                    game_text.setVisibility(View.INVISIBLE);
                }
                if (game_image == null)
                    return;
                game_image.setVisibility(View.VISIBLE);
                int resId = getResources().getIdentifier(quest.question, "drawable", this.getPackageName());
                game_image.setImageResource(resId);
            }
        }

        // Passing zeros refreshes the coin and point labels with the stored totals without
        // changing them.
        UpdateHeaderCount(0,0, false);

        // Производим проверку на то, былоли восстановление прогресса и если да то в каком
        // виде
        String gt = currentGameType.name();
        // Preference keys are built as name + mode + language suffix, for example
        // "last_saved_idrebusi_eng" for English rebuses. SaveState builds the same keys.
        String language_code = "";
        if (language == Languages.English)
            language_code = "_eng";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        long last_saved_id = 0;
        String last_buttons = "";
        String last_answer = "";
        String openOneStr = "";
        boolean is_deleted = false;

        last_saved_id = settings.getLong("last_saved_id"+gt+language_code, 0);
        // Saved progress is restored only when it belongs to the same question. Otherwise the
        // saved strings stay empty and the round starts fresh.
        if (quest.game_id == last_saved_id)
        {
            is_recovered = true;
            is_deleted = settings.getBoolean("isRemoveUsed"+gt+language_code, false);
            last_buttons = settings.getString("last_buttons"+gt+language_code, "");
            last_answer = settings.getString("last_answer"+gt+language_code, "");
            openOneStr = settings.getString("openOneString"+gt+language_code, "");
        }


        tagNumber = 1;

        // The point timer starts here, so the time bonus counts from the moment the round opens.
        startTimer();
        startPointTimer();

        // The answer is upper-cased because both the letter pools and the saved button strings are
        // upper case. Passing last_buttons reproduces the saved button order.
        GenerateWordLetters(quest.answer.toUpperCase(), R.id.game_frame_letters, last_buttons);
        // Passing a null view replays the remove-letters hint without charging coins or counting
        // the achievement.
        if (is_deleted)
        {
            DeleteUnusedClick(null);
        }

        // openOneStr has one character per cell, '+' for opened and '*' for not. For each opened
        // cell, a free button with that cell's correct letter is flown in and the cell is turned
        // green.
        if (!openOneStr.equals(""))
        {
            // Начинаем анимацию открытых букв
            for (int i=0; i<openOneStr.length(); i++)
            {
                String letter = String.valueOf(openOneStr.charAt(i));
                if (letter.equals("*"))
                    continue;

                // Заполняем ячейку, для которой искали соответствие
                String letter_str = wordChars.get(i).getTag(R.id.tag_id).toString();
                // Ищем соответствие для заполнения
                for (int j=0; j<buttonsChars.size(); j++)
                {
                    // AnimateBtn disables the button at once, so a second opened cell with the
                    // same letter takes a different button.
                    if (btnEnabler[j] && btnStrings[j].equals(letter_str)) {
                        textOpened[i] = true;
                        wordChars.get(i).setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                        AnimateBtn(j, i, 0);
                        break;
                    }
                }
            }
        }
        // Заполнение слова буквами
        if (!last_answer.equals("")) {
            // Заполнение поля
            for (int i=0; i<last_answer.length(); i++)
            {
                // last_answer has one character per cell, with '*' for empty. A separator
                // character finds no matching button and so changes nothing.
                String letter = String.valueOf(last_answer.charAt(i));
                if (letter.equals("*"))
                {
                    continue;
                }

                // Opened cells were already filled by the loop above, so they must not take a
                // second button.
                if (textOpened[i])
                    continue;

                for (int j=0; j<btnStrings.length; j++)
                {
                    // The first free button with the same letter is used. Equal letters are
                    // interchangeable, so the restored word matches even if other buttons are used
                    // than before.
                    if (btnStrings[j].equals(letter) && btnEnabler[j])
                    {
                        AnimateBtn(j, i, 0);
                        break;
                    }
                }
            }
        }

        // Tutorial messages appear only on levels 1 and 2, chosen by mode and language. Some
        // combinations have no message.
        if (level < 3)
        {
            if (level == 1)
            {
                if (language == Languages.Russian)
                {
                    switch (currentGameType)
                    {
                        case zagadki: {
                            ShowInfoMessage(this, "Впереди тебя ждут как простые, так и сложные загадки. Сможешь угадать их все?");
                            break;
                        }
                        case sharadi: {
                            ShowInfoMessage(this, "Шарада - это слово, которое нужно сложить из слогов. " +
                                    "Каждый слог - маленькая загадка. Так несколько мини-загадок, сложенных в стихотворную форму, образуют шараду.");
                            break;
                        }
                        case cubraya: {
                            // Both cubraya messages are queued, and the one shown second is the
                            // general explanation.
                            ShowInfoMessage(this, "Самый простой пример, это и есть \"куб-рая\", ответом здесь является \"шар-ада\". " +
                                    "Так слово противоположное по значению к \"куб\", является слово \"шар\", антоним к слову \"рая\" (слово \"рай\" в родительном падеже) - \"ада\" (слово \"ад\" в родительном падеже).");
                            ShowInfoMessage(this, "Кубрая - вид шарады, в которой слово нужно разгадывать по частям.  Каждая часть слова заменяется на противоположные слова либо близкие по смыслу, ассоциации. Иногда их называют кубраечки или \"почему не говорят\".");
                            break;
                        }
                    }
                }
                else
                {
                    switch (currentGameType)
                    {
                        case zagadki: {
                            ShowInfoMessage(this, "You will encounter both simple and complex puzzles. Will you be able to solve all of them?");
                            break;
                        }
                        case sharadi: {
                            ShowInfoMessage(this, "two pics - is a word puzzle that combine two pics into one word");
                            break;
                        }
                    }

                }
            }
            if (level == 2)
            {
                if (language == Languages.Russian)
                {
                    switch (currentGameType)
                    {
                        case zagadki: {
                            ShowInfoMessage(this, "Если у тебя возникли трудности, то можно воспользоваться подсказками");
                            break;
                        }
                        case cubraya:
                        {
                            ShowInfoMessage(this, "У замененных слов сохраняется форма: падеж и число. Еще мы даем подсказку из какой области ответ. \n" +
                                    "Примеры:\n" +
                                    "1) пес + зимы = блюдо. Ответ: кот-лета\n" +
                                    "2) шах + орел = игрушка. Ответ: мат-решка");
                        }
                    }
                }
                else
                {
                    switch (currentGameType)
                    {
                        case zagadki: {
                            ShowInfoMessage(this, "If you have any difficulties, you will be able to use built-in tips");
                            break;
                        }
                    }
                }
            }
        }

        // The start sound plays only when setup completes. The promo icon appears only when promos
        // are allowed and an advert index is set.
        playSound(this, "start");
        if (isShowPromo(this)) {
            if (promoId != -1) {
                PromoLoading();
            }
        }
        // Обновление для Huawei
        UpdateIfHuawei();
    }

    /**
     * Prepares a dialog window before show(). FLAG_NOT_FOCUSABLE keeps the dialog from taking
     * focus, so the immersive flags set here stay in force. Every caller clears the flag again
     * after show() so the dialog can receive input.
     */
    private void UpdateDialogWindow(Window window) {
        if (window != null)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            );
        }
    }

    /**
     * Registers the Appodeal rewarded-video callbacks. Only two of them act: a loaded video
     * reveals the video button for adult users, and a finished video grants the reward through
     * giveLifeline.
     */
    private void InitializeRewardedListeners() {
        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean b) {
                // Called when rewarded video is loaded
                if (IsAdult(GameActivity.this))
                {
                    ShowVideoButton();
                }
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                // Called when rewarded video failed to load
            }

            @Override
            public void onRewardedVideoShowFailed() {
                // Called when rewarded video paying failed
            }

            @Override
            public void onRewardedVideoShown() {
                // Called when rewarded video is started paying
            }

            @Override
            public void onRewardedVideoFinished(double v, String s) {
                // Выдача бонуса
                giveLifeline();
            }

            @Override
            public void onRewardedVideoClosed(boolean b) {
            }

            @Override
            public void onRewardedVideoExpired() {
                // Called when rewarded video get expired
            }

            @Override
            public void onRewardedVideoClicked() {
                // Called when user clicked rewarded video
            }
        });
    }

    /**
     * Click handler for the watch-video button in the diamond panel. It stops when offline or when
     * no video is loaded, then shows the ad and slides the diamond panel away to the right.
     */
    public void onRewardedViewDisplay(View btn)
    {
        playSound(this, "button_click");
        if (!CheckOnline())
            return;

        if (!RewardedIsLoaded())
        {
            // This message has no English variant and is shown in both languages.
            ShowInfoMessage(this, "В данный момент нет видео для просмотра, попробуйте позднее");
            return;
        }

        ShowRewardedAdvert(this);

        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        if (diamondLinear != null)
        {
            if (diamondLinear.getVisibility() == View.VISIBLE)
            {
                // Moves the panel by its own width to the right over 700 ms. The panel becomes
                // INVISIBLE only when the animation ends.
                TranslateAnimation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        +1.0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f);

                slide.setDuration(700);
                slide.setStartOffset(0);
                slide.setInterpolator(new DecelerateInterpolator());

                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        diamondLinear.setVisibility(View.INVISIBLE);
                    }

                });

                diamondLinear.startAnimation(slide);
            }
        }
    }

    /**
     * Animates only when the button is not yet visible, so repeated loaded callbacks do not replay
     * the slide-in.
     */
    private void ShowVideoButton() {
        ImageButton videoButton = (ImageButton)findViewById(R.id.video_button);
        if (videoButton != null)
        {
            if (videoButton.getVisibility() != View.VISIBLE)
            {
                videoButton.setVisibility(View.VISIBLE);
                TranslateAnimateFromRight(videoButton, 500, 0);
            }
        }
    }

    /**
     * Sets language-specific drawables and labels on the hint and shop controls. It hides VK and
     * video controls for non-adult users, and sets the height weights of the two diamond frames.
     */
    private void PrepareInterface() {
        Languages language = GetLanguage(this);
        AutoResizeTextView diamondHeader = (AutoResizeTextView)findViewById(R.id.diamondHeader);

        if (diamondHeader != null)
        {
            if (language == Languages.Russian) {
                diamondHeader.setTextAutoSize("Алмазы");
            }
            else {
                diamondHeader.setTextAutoSize("Diamonds");
            }
        }

        AutoResizeTextView hintsHeader = (AutoResizeTextView)findViewById(R.id.hintsHeader);

        if (hintsHeader != null)
        {
            if (language == Languages.Russian) {
                hintsHeader.setTextAutoSize("Подсказки");
            }
            else {
                hintsHeader.setTextAutoSize("Hints");
            }
        }

        ImageButton diamondsButton = (ImageButton)findViewById(R.id.diamondsButton);

        if (diamondsButton != null)
        {
            if (language == Languages.Russian) {
                diamondsButton.setImageResource(R.drawable.states_diamond_shop);
            }
            else {
                diamondsButton.setImageResource(R.drawable.states_diamond_shop_eng);
            }
        }

        ImageButton hintsButton = (ImageButton)findViewById(R.id.hintsButton);

        if (hintsButton != null)
        {
            if (language == Languages.Russian) {
                hintsButton.setImageResource(R.drawable.states_tips_btn);
            }
            else {
                hintsButton.setImageResource(R.drawable.states_tips_btn_eng);
            }
        }

        ImageButton gameOpenOne = (ImageButton)findViewById(R.id.game_openone);
        if (gameOpenOne != null) {
            // When unlimited open-one hints have been bought, the button uses the unlimited
            // artwork so the player can see that it costs nothing.
            if (GetOpenOneUnlimited()) {
                if (language == Languages.Russian) {
                    gameOpenOne.setImageResource(R.drawable.states_open_one_unlim_btn);
                }
                else {
                    gameOpenOne.setImageResource(R.drawable.states_open_one_unlim_btn_eng);
                }
            }
            else {
                if (language == Languages.Russian) {
                    gameOpenOne.setImageResource(R.drawable.states_open_one_btn);
                }
                else {
                    gameOpenOne.setImageResource(R.drawable.states_open_one_btn_eng);
                }
            }
        }

        ImageButton hintRemoveUnusedBtn = (ImageButton)findViewById(R.id.hintRemoveUnusedBtn);
        if (hintRemoveUnusedBtn != null) {
            if (language == Languages.Russian) {
                hintRemoveUnusedBtn.setImageResource(R.drawable.states_remove_btn);
            }
            else {
                hintRemoveUnusedBtn.setImageResource(R.drawable.states_remove_btn_eng);
            }
        }
        ImageButton hintShowAnswerBtn = (ImageButton)findViewById(R.id.hintShowAnswerBtn);
        if (hintShowAnswerBtn != null) {
            if (language == Languages.Russian) {
                hintShowAnswerBtn.setImageResource(R.drawable.states_show_ans_btn);
            }
            else {
                hintShowAnswerBtn.setImageResource(R.drawable.states_show_ans_btn_eng);
            }
        }

        ImageButton vkHelpButton = (ImageButton)findViewById(R.id.game_vk_help);
        if (vkHelpButton != null)
        {
            if (language == Languages.Russian) {
                vkHelpButton.setImageResource(R.drawable.states_ask_vk_btn);
            }
            else {
                vkHelpButton.setImageResource(R.drawable.states_ask_vk_btn_eng);
            }

            // Делаем невидимой кнопку, если пользователь несовершеннолетний
            if (!IsAdult(this))
            {
                vkHelpButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                vkHelpButton.setVisibility(View.VISIBLE);
            }
        }

        ImageButton watchVideoButton = (ImageButton)findViewById(R.id.diamondWatchVideo);

        if (watchVideoButton != null)
        {
            if (IsAdult(this)) {
                watchVideoButton.setVisibility(View.VISIBLE);
                if (language == Languages.Russian) {
                    watchVideoButton.setImageResource(R.drawable.states_watch_video_btn);
                }
                else {
                    watchVideoButton.setImageResource(R.drawable.states_watch_video_btn_eng);
                }
            }
            else
            {
                watchVideoButton.setVisibility(View.GONE);
            }
        }

        // Buy
        ImageButton buy300Button = (ImageButton)findViewById(R.id.buy300);
        if (buy300Button != null)
        {
            if (language == Languages.Russian) {
                buy300Button.setImageResource(R.drawable.states_buy_300_btn);
            }
            else {
                buy300Button.setImageResource(R.drawable.states_buy_300_btn_eng);
            }
        }
        ImageButton buy1000Button = (ImageButton)findViewById(R.id.buy1000);
        if (buy1000Button != null)
        {
            if (language == Languages.Russian) {
                buy1000Button.setImageResource(R.drawable.states_buy_1000_btn);
            }
            else {
                buy1000Button.setImageResource(R.drawable.states_buy_1000_btn_eng);
            }
        }
        ImageButton buyUnlimButton = (ImageButton)findViewById(R.id.buy_unlim);
        if (buyUnlimButton != null)
        {
            if (language == Languages.Russian) {
                buyUnlimButton.setImageResource(R.drawable.states_buy_unlim_btn);
            }
            else {
                buyUnlimButton.setImageResource(R.drawable.states_buy_unlim_btn_eng);
            }
        }

        ImageButton joinGroupBtn = (ImageButton)findViewById(R.id.joinGroupBtn);
        if (joinGroupBtn != null)
        {
            if (language == Languages.Russian) {
                joinGroupBtn.setVisibility(View.VISIBLE);
            }
            else {
                joinGroupBtn.setVisibility(View.GONE);
            }

            // Если пользователь несовершеннолетний, то кнопку убираем
            if (!IsAdult(this))
                joinGroupBtn.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 6f);
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.5f);
        LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 5f);
        LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.5f);

        // Both language branches set the same weights: 5 for the first diamond frame and 3.5 for
        // the second.
        FrameLayout diamond1 = (FrameLayout)findViewById(R.id.diamondFrame1);
        if (diamond1 != null)
        {
            if (language == Languages.Russian) {
                diamond1.setLayoutParams(params21);
            }
            else {
                diamond1.setLayoutParams(params21);
            }
        }

        FrameLayout diamond2 = (FrameLayout)findViewById(R.id.diamondFrame2);
        if (diamond2 != null)
        {
            if (language == Languages.Russian) {
                diamond2.setLayoutParams(params12);
            }
            else {
                diamond2.setLayoutParams(params12);
            }
        }
    }

    /**
     * Computes the shared text scale once per process, guarded by densityTaked. Example: a 1920 px
     * tall screen gives 1920 / 580 ≈ 3.31, so a 24f letter becomes about 79 px.
     */
    private void TakeDensity() {
        if (!densityTaked) {
            densityTaked = true;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            startDensity = metrics.heightPixels / 580f;
        }
    }

    /**
     * Sizes the two bottom strips to 52 dp, or 92 dp on tablets, then loads a banner. Example:
     * density 2.625 gives ceil(52 × 2.625) = 137 px. The banner is an Appodeal bottom banner or an
     * AdMob view added to the strip, with the content rating passed as a network extra.
     */
    private void PrepareBottomAdvert() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float Density = metrics.density;

        LinearLayout frameBottom = (LinearLayout)findViewById(R.id.bottomFrameForAdvert);
        FrameLayout frameBottomTop = (FrameLayout)findViewById(R.id.bottomTopDiamonds);
        if (frameBottom != null && frameBottomTop != null)
        {
            ViewGroup.LayoutParams params1 = frameBottom.getLayoutParams();
            params1.height = (int) Math.ceil(52 * Density);

            ViewGroup.LayoutParams params2 = frameBottomTop.getLayoutParams();
            params2.height = (int)Math.ceil(52 * Density);

            // On tablets this overrides the heights set above. The layout params objects are the
            // same instances, so the tablet value wins.
            if (isTablet())
            {
                ViewGroup.LayoutParams params = frameBottom.getLayoutParams();
                params.height = (int)Math.ceil(92 * Density);
            }
            if (isTablet())
            {
                ViewGroup.LayoutParams params = frameBottomTop.getLayoutParams();
                params.height = (int)Math.ceil(92 * Density);
            }
        }
        if (Constant.isAppodeal) {
            Appodeal.show(this, Appodeal.BANNER_BOTTOM);
        }
        else {
            adView = new AdView(getApplicationContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            if (frameBottom != null)
                frameBottom.addView(adView);

            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", GetContentRating(this));
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        }
    }


    /**
     * Grants the content of a purchased product and stamps lastAfterBuyTime. An unknown product id
     * grants nothing.
     */
    private void AfterBuyEvent(String productId) {
        if (productId.equals(ITEM_SKU300)) {
            lastAfterBuyTime = Constant.GetNowTime();
            UpdateHeaderCount(300, 0, true);
        }
        if (productId.equals(ITEM_SKU1000)) {
            lastAfterBuyTime = Constant.GetNowTime();
            UpdateHeaderCount(1000, 0, true);
        }
        if (productId.equals(ITEM_SKU_TIPS)) {
            lastAfterBuyTime = Constant.GetNowTime();
            SetOpenOneUnlimited();
        }
    }

    /**
     * Consumes a purchase that is not yet acknowledged, so coin packs can be bought again.
     * Consuming also completes the purchase on the billing side. Because the callers grant the
     * reward first, the reward is given before the consume finishes.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                int responseCode = billingResult.getResponseCode();
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Checks that billing is ready, queries the details of one in-app product, and launches the
     * purchase flow with the first one-time offer token. The flow is started on the UI thread
     * because it runs inside the query callback.
     */
    private void StartBuyEvent(String productId) {
        Languages language = GetLanguage(this);
        if (!billingAvailability)
        {
            if (language == Languages.Russian) {
                Toast.makeText(this, "Сервис покупки временно недоступен, попробуйте позднее", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, "The purchase service is temporarily unavailable, please try later", Toast.LENGTH_LONG).show();
            }
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    List<ProductDetails.OneTimePurchaseOfferDetails> offerDetailsList = null;
                    // process returned productDetailsList
                    try {
                        // The chained lookup throws when the result, the list or the first entry
                        // is missing. The exception is caught so that case reaches the
                        // unavailable-purchase message below.
                        offerDetailsList = productDetailsList.getProductDetailsList().get(0).getOneTimePurchaseOfferDetailsList();
                    } catch (Exception e) {
                        // Список продуктов пуст или не получен
                    }

                    if (productDetailsList == null || productDetailsList.getProductDetailsList().size() == 0 || offerDetailsList == null || offerDetailsList.size() == 0) {

                        if (language == Languages.Russian) {
                            Toast.makeText(this, "Покупка временно недоступна, попробуйте позднее", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(this, "Purchase temporarily unavailable, please try later", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        final List<ProductDetails.OneTimePurchaseOfferDetails> offerDetailsFinal = offerDetailsList;
                        runOnUiThread(() -> {
                            ImmutableList productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetailsList.getProductDetailsList().get(0))
                                                    .setOfferToken(offerDetailsFinal.get(0).getOfferToken())
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // Launch the billing flow
                            billingClient.launchBillingFlow(this, billingFlowParams);
                        });
                    }
                }
        );
    }

    /**
     * Called after billing setup. It finds in-app purchases that are still PURCHASED, meaning
     * never consumed, for example after a crash, then grants and consumes each one.
     */
    private void CheckOnLostPurchases() {
        if (billingClient == null)
            return;

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    if (purchases == null || purchases.size() == 0)
                        return;

                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only the first product of each purchase is checked. Ids outside the
                            // three known items are not rewarded but are still consumed.
                            switch (purchase.getProducts().get(0))
                            {
                                case ITEM_SKU300:
                                    AfterBuyEvent(ITEM_SKU300);
                                    break;
                                case ITEM_SKU1000:
                                    AfterBuyEvent(ITEM_SKU1000);
                                    break;
                                case ITEM_SKU_TIPS:
                                    AfterBuyEvent(ITEM_SKU_TIPS);
                                    break;
                            }

                            handlePurchase(purchase);
                        }
                    }
                }
        );
    }

    /**
     * Builds the client once and starts the connection. Each disconnect increments reconnectCount,
     * so the counts 1, 2 and 3 trigger a retry and the fourth disconnect stops retrying.
     */
    private void ConnectBilling() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .enableAutoServiceReconnection()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingAvailability = true;
                    CheckOnLostPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                reconnectCount++;
                if (reconnectCount < 4)
                    ConnectBilling();
            }
        });
    }

    /**
     * When the isHuawei flag is set, hides all three purchase buttons so no purchase can be
     * started from this screen.
     */
    private void UpdateIfHuawei() {
        if (isHuawei) {
            ImageButton buy300Button = (ImageButton) findViewById(R.id.buy300);
            if (buy300Button != null)
                buy300Button.setVisibility(View.INVISIBLE);
            ImageButton buy1000Button = (ImageButton) findViewById(R.id.buy1000);
            if (buy1000Button != null)
                buy1000Button.setVisibility(View.INVISIBLE);
            ImageButton buyUnlimButton = (ImageButton) findViewById(R.id.buy_unlim);
            if (buyUnlimButton != null)
                buyUnlimButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the looping animation before hiding. Otherwise the animation could end later and call
     * this method again.
     */
    private void HideGamePromo() {
        ImageButton image_btn = (ImageButton)findViewById(R.id.game_promo_2);
        if (image_btn != null) {
            image_btn.clearAnimation();
            image_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves the round for the rebus help screen. Timers stop, and inProgress is set so the back
     * callback ignores presses during the transition.
     */
    public void StartHowPlayActivity(View view) {

        stopTimer();
        stopPointTimer();

        playSound(this, "button_click");
        inProgress = true;
        finish();
        Intent intent = new Intent(this, HelpRebusActivity.class);
        intent.putExtra("gameType", gameType.rebusi.name());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    /**
     * Lets a tap on the coin counter toggle the diamond panel, the same as the diamonds button.
     */
    private void InitializeListeners() {
        AutoResizeTextView coinsText = (AutoResizeTextView) findViewById(R.id.game_coinscount);
        if (coinsText != null)
        {
            coinsText.setOnClickListener(this::ShowDiamondDialog);
        }
    }

    /**
     * Shows the icon of the current promo advert with a looping animation, and hides it when the
     * animation ends. It then advances promoId so the next round shows the next advert.
     */
    private void PromoLoading() {
        if (adverts != null) {
            // В том числе слушатели кликов для диалога и его самого
            ImageButton image_btn = (ImageButton)findViewById(R.id.game_promo_2);
            if (image_btn != null) {
                // The index is captured here because AddPromoId changes promoId before the player
                // taps the icon.
                currentPromoId = promoId;
                image_btn.setVisibility(View.VISIBLE);
                image_btn.setOnClickListener(v -> {
                    playSound(this, "button_click");
                    ShowPromoDialog();
                    HideGamePromo();
                });
                ImageLoader loader = new ImageLoader(getApplicationContext());
                loader.DisplayImage(adverts.get(currentPromoId).icon_image, 0, image_btn);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.loop);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        HideGamePromo();
                    }
                });
                image_btn.startAnimation(anim);
                AddPromoId();
            }
        }
    }
    /**
     * Cycles promoId through the advert list. Example: with 3 adverts, 2 becomes 3, which wraps to
     * 0. With no list it becomes -1, which stops future promo loading in onCreate.
     */
    private void AddPromoId() {
        if (adverts == null)
            promoId = -1;
        else {
            promoId++;
            if (promoId >= adverts.size())
                promoId = 0;
        }
    }

    /**
     * Fills the promo overlay with the name, banner and store button of the captured advert and
     * fades it in. Invalid indices do nothing.
     */
    private void ShowPromoDialog() {
        if (adverts == null || currentPromoId <=-1 || currentPromoId >= adverts.size())
            return;

        if (!promoInflated)
        {
            promoInflated = true;
            ViewStub stub = (ViewStub) findViewById(R.id.promo_stub);
            // The stub is replaced by its layout on inflate, so it must not be looked up again.
            // promoInflated guards this.
            stub.inflate();
        }

        LinearLayout promoDialogView = (LinearLayout)findViewById(R.id.promoDialog);
        if (promoDialogView != null)
        {
            ImageButton closeBtn = (ImageButton)promoDialogView.findViewById(R.id.dialogPromoCloseBtn);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(v -> {
                    playSound(this, "button_click");
                    AlphaOutAnimation(promoDialogView);
                    promoDialogOpen = false;
                });
            }

            AutoResizeTextView headerText = (AutoResizeTextView)findViewById(R.id.dialogPromoHeader);
            if (headerText != null) {
                headerText.setTextAutoSize(adverts.get(currentPromoId).name);
            }

            ImageButton banner_btn = (ImageButton)promoDialogView.findViewById(R.id.dialogPromoBannerBtn);
            if (banner_btn != null) {
                ImageLoader loader = new ImageLoader(getApplicationContext());
                loader.DisplayImage(adverts.get(currentPromoId).image, R.drawable.progress_big, banner_btn);
            }

            ImageButton advert_btn = (ImageButton)promoDialogView.findViewById(R.id.dialogPromoAdvertBtn);
            if (advert_btn != null) {
                Languages language = GetLanguage(this);
                if (language == Languages.Russian) {
                    advert_btn.setImageResource(R.drawable.states_go_to_gp_btn);
                }
                else {
                    advert_btn.setImageResource(R.drawable.states_go_to_gp_btn_eng);
                }

                advert_btn.setOnClickListener(v -> PromoClick());
            }

            AlphaComeAnimation(promoDialogView);
            promoDialogOpen = true;
        }
    }

    /**
     * Opens the advert link with ACTION_VIEW. When no app can handle the link, nothing happens.
     */
    private void PromoClick() {
        playSound(this, "button_click");
        if (adverts == null ||  currentPromoId <=-1 || currentPromoId >= adverts.size())
            return;

        String link = adverts.get(currentPromoId).link;
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Нет приложения для открытия ссылки
        }
    }

    public void buyClick1(View view) {
        StartBuyEvent(ITEM_SKU300);
    }

    public void buyClick2(View view) {
        StartBuyEvent(ITEM_SKU1000);
    }

    /**
     * Refuses the unlimited-tips product if it is already owned. It is never consumed in effect,
     * because SetOpenOneUnlimited only sets a flag.
     */
    public void buyClick3(View view) {
        if (GetOpenOneUnlimited())
        {
            Languages language = GetLanguage(this);
            String message = "";
            if (language == Languages.Russian) {
                message = "У вас уже есть данная покупка";
            }
            else {
                message = "You already have this purchase";
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        StartBuyEvent(ITEM_SKU_TIPS);
    }

    /**
     * Counts a device as a tablet when its screen size class is at least large (value 3) or its
     * smallest width is at least 600 dp.
     */
    private boolean isTablet() {
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        boolean xlarge = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3);
        boolean large = (configuration.smallestScreenWidthDp >= 600);
        return (xlarge || large);
    }

    /**
     * Grants the rewarded-video reward. It bumps the 10-video achievement counter and shows a
     * toast when the count goes from 9 to 10. It then opens the reward dialog on the UI thread,
     * where the coins are actually added.
     */
    private void giveLifeline() {
        int currentCount = GetAchivVideo10(this);
        AddAchivVideo10(this);
        if (Constant.GetAchivVideo10(this) == 10 && currentCount == 9) {
            String message = "";
            if (Constant.GetLanguage(this) == Languages.Russian) {
                message = "Вы получили достижение: \"Посмотреть видео 10 раз\". В стартовом окне вас ждет награда";
            }
            else {
                message = "You have received the achievement: \"Watch the video 10 times\". A reward awaits you in the starting window";
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // Показываем диалог с наградой
        runOnUiThread(this::ShowInfoCoins);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == currentDialog)
            currentDialog = null;
    }

    /**
     * Shows a non-cancelable reward dialog. Only its button closes it, and that button adds 10
     * coins and 0 points with the coin sound.
     */
    public void ShowInfoCoins() {
        Dialog dialog = new Dialog(this,R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.winner_dialog);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);

        Languages language = GetLanguage(this);
        dialog.setOnDismissListener(this);
        currentDialog = dialog;
        AutoResizeTextView WinnerText = (AutoResizeTextView)dialog.findViewById(R.id.WinnerTextView);
        if (WinnerText != null) {
            if (language == Languages.Russian) {
                WinnerText.setTextAutoSize("Ваша награда:");
            }
            else
            {
                WinnerText.setTextAutoSize("Your reward:");
            }
        }
        TextView WinnerCount = (TextView)dialog.findViewById(R.id.WinnerCount);
        if (WinnerCount != null) {
            WinnerCount.setText(" 10");
        }
        ImageButton WinnerButton = (ImageButton) dialog.findViewById(R.id.WinnerButtonInfo);
        WinnerButton.setOnClickListener(v -> {
            dialog.dismiss();
            UpdateHeaderCount(10, 0, true);
        });

        dialog.show();
        // Cleared only after show(), so the dialog opened without stealing focus but can now
        // receive taps.
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * A null view means a call from code, so the click sound is skipped.
     */
    public void CloseDiamondDialog(View view) {
        if (view != null)
            playSound(this, "button_click");
        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        if (diamondLinear != null)
        {
            if (diamondLinear.getVisibility() == View.VISIBLE)
            {
                HideDiamondPanel();
            }
        }
    }

    /**
     * Makes the diamond panel visible and slides it in from the right over 700 ms. The hints and
     * diamonds buttons are disabled during the slide so the panel cannot be toggled mid-animation.
     */
    private void ShowDiamondPanel() {
        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        final ImageButton hintsBtn = (ImageButton)findViewById(R.id.hintsButton);
        final ImageButton diamondsBtn = (ImageButton)findViewById(R.id.diamondsButton);
        if(diamondLinear != null)
        {
            // Делаем видимым
            diamondLinear.setVisibility(View.VISIBLE);

            TranslateAnimation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            slide.setDuration(700);
            slide.setStartOffset(0);
            slide.setInterpolator(new DecelerateInterpolator());

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (hintsBtn != null) hintsBtn.setEnabled(false);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hintsBtn != null) hintsBtn.setEnabled(true);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(true);
                }

            });

            diamondLinear.startAnimation(slide);
        }
    }

    /**
     * Slides the diamond panel out to the right and makes it INVISIBLE when the slide ends. The
     * toggle buttons are disabled until then.
     */
    private void HideDiamondPanel() {
        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        final ImageButton hintsBtn = (ImageButton)findViewById(R.id.hintsButton);
        final ImageButton diamondsBtn = (ImageButton)findViewById(R.id.diamondsButton);


        if (diamondLinear != null) {
                TranslateAnimation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        +1.0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f);

                slide.setDuration(700);
                slide.setStartOffset(0);
                slide.setInterpolator(new DecelerateInterpolator());

                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (hintsBtn != null) hintsBtn.setEnabled(false);
                        if (diamondsBtn != null) diamondsBtn.setEnabled(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        diamondLinear.setVisibility(View.INVISIBLE);
                        if (hintsBtn != null) hintsBtn.setEnabled(true);
                        if (diamondsBtn != null) diamondsBtn.setEnabled(true);
                    }

                });
                diamondLinear.startAnimation(slide);
        }
    }

    /**
     * Shows a dialog that offers 10 coins for watching a video. Watch closes the dialog, hides the
     * video button and shows the rewarded ad; the reward then arrives through the Appodeal
     * callbacks.
     */
    public void ShowVideoDialog(View view) {
        Languages language = GetLanguage(this);

        playSound(this, "button_click");
        final Dialog dialog = new Dialog(this, R.style.cust_dialog_promo);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video);
        Window window = dialog.getWindow();
        UpdateDialogWindow(window);
        AutoResizeTextView textVideo = (AutoResizeTextView)dialog.findViewById(R.id.dialog_video_text);
        if (textVideo != null) {
            textVideo.setTextSizeFull(20, startDensity);
            if (language == Languages.Russian) {
                textVideo.setTextAutoSize("вы можете бесплатно получить 10 монет, посмотрев короткое рекламное видео");
            }
            else {
                textVideo.setTextAutoSize("You can get 10 diamonds for free by watching an advertisement video");
            }
        }
        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.dialog_video_close);
        if (closeBtn != null) {
            if (language == Languages.Russian) {
                closeBtn.setImageResource(R.drawable.states_close_btn);
            }
            else {
                closeBtn.setImageResource(R.drawable.states_close_btn_eng);
            }
            closeBtn.setOnClickListener(v -> {
                playSound(this, "button_click");
                dialog.dismiss();
            });
        }

        ImageButton watchBtn = (ImageButton)dialog.findViewById(R.id.dialog_video_watch);
        if (watchBtn != null) {
            if (language == Languages.Russian) {
                watchBtn.setImageResource(R.drawable.states_watch_video_dialog_btn);
            }
            else {
                watchBtn.setImageResource(R.drawable.states_watch_video_dialog_btn_eng);
            }
            watchBtn.setOnClickListener(v -> {
                playSound(this, "button_click");
                dialog.dismiss();

                // Offline, the dialog just closes with no message, and the video button stays
                // visible.
                if (!isOnline())
                    return;

                ImageButton videoButton = (ImageButton)findViewById(R.id.video_button);
                if (videoButton != null)
                {
                    videoButton.setVisibility(View.INVISIBLE);
                }
                ShowRewardedAdvert(this);
            });
        }

        dialog.show();
        if (window != null)
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the coin shop panel when the player cannot pay for a hint.
     */
    public void ShowNoLifelineMessage() {
        ShowDiamondDialog(null);
    }

    /**
     * Builds the button letters. First come the answer letters without spaces and dashes, then
     * random fillers that differ from every letter already present. Then a random permutation is
     * drawn by picking unused indices. Example: "КОТ" gives К, О, Т plus 13 distinct fillers, all
     * shuffled.
     */
    private String[] GetRandomiseLetters(String word, String [] letters)
    {
        Random rand = new Random();
        String [] array = new String[buttons_count];
        int i = 0;
        for (int k=0; k<word.length(); k++) {
            String c = String.valueOf(word.charAt(k));
            if (!c.equals(" ") && !c.equals("-"))
            {
                array[i]=c;
                i++;
            }
        }

        // Each added filler must be new, so the pool must hold enough letters not yet present to
        // fill the remaining slots.
        while (i<buttons_count)
        {
            int k = rand.nextInt(letters.length);
            if (!Arrays.asList(array).contains(letters[k]))
            {
                array[i] = letters[k];
                i++;
            }
        }
        // Перемешиваем буквы по кнопкам

        String [] btnArray = new String[buttons_count];
        ArrayList res = new ArrayList();
        Integer t = 0;
        // res records which source indices have been used, so each source letter lands on exactly
        // one button.
        while (res.size() < buttons_count)
        {
            int k = rand.nextInt(array.length);
            if (!res.contains(k))
            {
                res.add(k);
                btnArray[t] = array[k];
                t = t + 1;
            }
        }

        return btnArray;
    }

    /**
     * Joins the VK group through the groups.join API after sliding the diamond panel away. A
     * response of 1 gives 35 coins and 35 points, records the achievement the first time, and
     * hides the join button. Any other failure starts a VK login, after which onActivityResult
     * calls this method again.
     */
    public void JoinGroup(View view) {
        playSound(this, "button_click");
        if (isFinished)
            return;

        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        if (diamondLinear != null) {
            if (diamondLinear.getVisibility() == View.VISIBLE)
            {
                TranslateAnimation slide = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        +1.0f,
                        Animation.RELATIVE_TO_SELF,
                        0f,
                        Animation.RELATIVE_TO_SELF,
                        0f);

                slide.setDuration(700);
                slide.setStartOffset(0);
                slide.setInterpolator(new DecelerateInterpolator());

                slide.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        diamondLinear.setVisibility(View.INVISIBLE);
                    }

                });

                diamondLinear.startAnimation(slide);
            }
        }

        // Marks the join as pending so a successful login repeats it, and clears any pending wall
        // post.
        isJoinGroup = true;
        isSendOnWall = false;
        createAndShowProgress(this);

        VKRequest<JSONObject> request =  new VKRequest<>("groups.join", Constant.VKApiVersion);
        request.addParam("group_id", 74568003);
        request.addParam("v", Constant.VKApiVersion);
        VK.execute(request, new VKApiCallback() {
            @Override
            public void success(Object vkResponse) {

                closeProgress(GameActivity.this);
                isJoinGroup = false;
                int result = 0;
                try {
                    // When the response has no integer "response" field, result stays 0 and the
                    // error toast is shown.
                    result = ((JSONObject)vkResponse).getInt("response");
                } catch (JSONException e) {
                    // Пока ничего не делаем
                }

                if (result == 1)
                {
                    Toast.makeText(getApplicationContext(), "Вы успешно вступили в группу Maple Works", Toast.LENGTH_SHORT).show();
                    UpdateHeaderCount(35, 35, true);

                    if (GetAchivVkGroup(GameActivity.this) == 0) {
                        AddAchivVkGroup(GameActivity.this);
                        Toast.makeText(GameActivity.this, "Вы получили достижение за вступление в VK группу.", Toast.LENGTH_SHORT).show();
                    }

                    SetJoinGroup(GameActivity.this);
                    UpdateJoinGroup();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Ошибка при вступлении в группу", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(Exception exception) {
                closeProgress(GameActivity.this);
                try {
                    // A failure that is not an API error makes this cast throw, and the catch then
                    // falls through to the login attempt.
                    int code = ((VKApiExecutionException)exception).getCode();
                    // Если мы уже в группе, то выдаем сообщение и возвращаемся назад
                    // Заглушка на случай, когда ошибка идет, но уже в группе
                    if (code == 15) {
                        Toast.makeText(GameActivity.this, "Вы уже участник группы", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception exc)
                {
                    // Ошибка другого типа - пробуем авторизоваться
                }
                TryConnectVK();
            }
        });
    }

    /**
     * Starts VK login with the scopes in sMyScope. The result comes back through onActivityResult.
     */
    private void TryConnectVK() {
        if (isOnline())
        {
            VK.login(this, Arrays.asList(sMyScope));
        }
        else {
            Toast.makeText(getApplicationContext(), "Интернет не подключен", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the join button once membership has been stored through SetJoinGroup. It never shows
     * the button again.
     */
    private void UpdateJoinGroup() {
        ImageButton joinButton = (ImageButton)findViewById(R.id.joinGroupBtn);
        // Если пользователь уже в группе, то кнопку убираем
        if (GetJoinGroup(this)) {
            if (joinButton != null)
                joinButton.setVisibility(View.GONE);
        }
    }

    /**
     * Grants a pending video reward if videoViewed is set, then passes the result to VK. When VK
     * handles it, a successful login repeats the pending join or wall post and super is not
     * called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (videoViewed)
        {
            videoViewed = false;
            giveLifeline();
        }

        // Обработка Callback авторизации
        if (VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
            @Override
            public void onLogin(VKAccessToken vkAccessToken) {

                if (isJoinGroup) {
                    // Переустановим и по-кликаем, чтобы был вход на группу
                    isJoinGroup = false;
                    JoinGroup(null);
                }
                if (isSendOnWall)
                {
                    // Переустановим и по-кликаем, чтобы была отправка сообщения на стену
                    isSendOnWall = false;
                    SendCertificateVK();
                }
            }

            @Override
            public void onLoginFailed(VKAuthException e) {

            }
        })) return;

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the unlimited open-one flag with commit, so it is written before the method returns.
     * It then switches the button artwork at once.
     */
    private void SetOpenOneUnlimited() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("unlimited_tips", true);
        editor.commit();
        ImageButton gameOpenOne = (ImageButton)findViewById(R.id.game_openone);
        if (gameOpenOne != null) {
            if (GetLanguage(this) == Languages.Russian) {
                gameOpenOne.setImageResource(R.drawable.states_open_one_unlim_btn);
            }
            else {
                gameOpenOne.setImageResource(R.drawable.states_open_one_unlim_btn_eng);
            }
        }
    }

    private Boolean GetOpenOneUnlimited() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getBoolean("unlimited_tips", false);
    }

    /**
     * Builds the line-break marker cell for the first answer row, sized like a letter cell.
     */
    private ImageView GenerateImage(int btnImageId) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        params.setMargins(5, 5, 5, 5);

        ImageView image = new ImageView(this);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(btnImageId);
        Constant.setBack(this, image, R.color.trans);

        return image;
    }

    /**
     * Closes the hint panel and asks friends for help: a VK wall post in Russian, a Facebook photo
     * share otherwise. The VK help button is disabled here and nothing in this screen enables it
     * again.
     */
    public void SendCertificate(View view) {
        playSound(this, "button_click");
        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null)
        {
            if (helpLinear.getVisibility() == View.VISIBLE)
            {
                helpLinear.setVisibility(View.INVISIBLE);
            }
        }

        if (openOne || isFinished)
            return;

        ImageButton VKHelpButton =  (ImageButton)findViewById(R.id.game_vk_help);
        if (VKHelpButton != null)
            VKHelpButton.setEnabled(false);

        Languages language = GetLanguage(this);
        if (language == Languages.Russian) {
            SendCertificateVK();
        }
        else {
            SendCertificateGP();
        }
    }

    /**
     * Repeats within 3 seconds of the last attempt are ignored, timed on the elapsed-realtime
     * clock.
     */
    public void SendCertificateGP() {
        if (SystemClock.elapsedRealtime() - sendCertClickTime < 3000){
                return;
        }
        sendCertClickTime = SystemClock.elapsedRealtime();

        try {
            Bitmap bitmap = takeScreenShot();
            SendToFacebook(bitmap);
        }
        catch (Exception e)
        {
            // Any failure while capturing or sharing is reported as a missing Facebook app.
            Toast.makeText(this, "You don't have facebook application", Toast.LENGTH_SHORT).show();
        }
    }

    private void SendToFacebook(Bitmap bitmap) {
        shareDialog = new ShareDialog(this);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#RiddlesRebusesAndroidIOs").build())
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.riddles")).build();

        shareDialog.show(content);
    }

    /**
     * Captures the whole window through the root view's drawing cache and returns that cached
     * bitmap.
     */
    public Bitmap takeScreenShot() {
        View v = findViewById(R.id.game_head).getRootView();
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();
        return b;
    }

    public void CloseHelpClick(View view) {
        playSound(this, "button_click");
        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null)
        {
            if (helpLinear.getVisibility() == View.VISIBLE)
            {
                HideHintPanel();
            }
        }
    }

    /**
     * Toggles the hint panel, closing the diamond panel first so only one panel is open. It does
     * nothing while the round is blocked or the open-one hint is waiting.
     */
    public void ShowLifelineDialog(View view) {
        if (inProgress || openOne)
            return;

        playSound(this, "button_click");

        LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        if (diamondLinear != null) {
            if (diamondLinear.getVisibility() == View.VISIBLE)
            {
                HideDiamondPanel();
            }
        }

        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null) {
            if (helpLinear.getVisibility() == View.VISIBLE)
            {
                HideHintPanel();
            }
            else
            {
                ShowHintPanel();
            }
        }
    }

    /**
     * Returns whether a network is connected or connecting, and shows a localized message when it
     * is not.
     */
    private Boolean CheckOnline() {
        if (!isOnline())
        {
            Languages language = GetLanguage(this);
            if (language == Languages.Russian) {
                ShowInfoMessage(this, "Нет доступа к интернету");
            }
            else {
                ShowInfoMessage(this, "No internet connection");
            }
            return false;
        }
        return true;
    }

    /**
     * Toggles the diamond panel, closing the hint panel first. A null view, as from
     * ShowNoLifelineMessage, opens it without a click sound.
     */
    public void ShowDiamondDialog(View view) {
        if (inProgress || openOne)
            return;

        if (view != null)
        {
            playSound(this, "button_click");
        }

        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null) {
            if (helpLinear.getVisibility() == View.VISIBLE)
            {
                HideHintPanel();
            }
        }

        final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
        if (diamondLinear != null) {
            if (diamondLinear.getVisibility() == View.VISIBLE)
            {
                HideDiamondPanel();
            }
            else
            {
                ShowDiamondPanel();
            }
        }
    }

    /**
     * Shared failure path for the VK wall post: it closes the progress indicator and shows a
     * generic error.
     */
    private void VKSomeErrorOccured(){
        closeProgress(this);
        Toast.makeText(this, "Произошла ошибка, попробуйте позднее", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app cache directory under the given name.
     * Any exception returns null instead of a file.
     */
    public File bitmapToFile(Context context, Bitmap image, String name) {

        try {

            File f = new File(context.getCacheDir(), name);
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return f;

        }catch (Exception e) {
        }
        return null;
    }

    /**
     * Wraps the cached JPEG for the Retrofit multipart upload. It returns null after reporting an
     * error if the file could not be written.
     */
    private TypedFile GetMultipartPhoto(Bitmap photo, String fileName){
        File file = bitmapToFile(this,photo,fileName);
        if (file==null){
            VKSomeErrorOccured();
            return null;
        }
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        return typedFile;
    }

    /**
     * Posts a help request to the VK wall in four steps: get an upload server, upload the
     * screenshot with Retrofit, save it as a wall photo, then call wall.post with the photo
     * attached. A failure in the upload-server, upload or save step closes the progress and starts
     * a login, which repeats this method.
     */
    public void SendCertificateVK() {
        isSendOnWall = true;
        isJoinGroup = false;
        createAndShowProgress(GameActivity.this);

        View view = findViewById(R.id.game_head);
        view.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache (true);

        // The screenshot is taken before the requests start, so it shows the puzzle as it was when
        // help was asked for.
        final Bitmap photo = view.getDrawingCache();

        VKRequest<JSONObject> request1 =  new VKRequest<>("photos.getWallUploadServer", Constant.VKApiVersion);
        VK.execute(request1, new VKApiCallback() {
            @Override
            public void success(Object uploadServer) {
                try {
                    JSONObject response = (JSONObject) ((JSONObject)uploadServer).get("response");
                    // The file is written only after the upload server answers, and each post
                    // reuses the same cache file name.
                    TypedFile file = GetMultipartPhoto(photo,"vk_image.jpg");
                    if (file == null) {
                        VKSomeErrorOccured();
                        return;
                    }
                    String urlServer = response.getString("upload_url");

                    VKRestService vkFileService = new VKRestService(urlServer);
                    vkFileService.getService().UploadFile(file, new Callback<VKPhotoResult>() {
                        @Override
                        public void success(VKPhotoResult result, Response response) {
                            if (result == null)
                            {
                                VKSomeErrorOccured();
                                return;
                            }
                            VKRequest<JSONObject> request2 = new VKRequest<>("photos.saveWallPhoto", Constant.VKApiVersion);
                            request2.addParam("server", result.server);
                            request2.addParam("photo", result.photo);
                            request2.addParam("hash", result.hash);
                            request2.addParam("v", Constant.VKApiVersion);

                            VK.execute(request2, new VKApiCallback() {
                                @Override
                                public void success(Object savePhotoResult) {
                                    try {
                                        JSONArray response2 = ((JSONObject)savePhotoResult).getJSONArray("response");
                                        JSONObject mediaInfo = (JSONObject)response2.get(0);

                                        // Picks the Russian noun for the game mode in the message.
                                        // Riddles use the default.
                                        String game = " загадку ";
                                        switch (currentGameType) {
                                            case rebusi: {
                                                game = " ребус ";
                                                break;
                                            }
                                            case sharadi: {
                                                game = " шараду ";
                                                break;
                                            }
                                            case cubraya: {
                                                game = " кубраю ";
                                                break;
                                            }
                                        }

                                        // The attachment is the store link plus a photo reference
                                        // built as owner_id and id of the saved photo joined by an
                                        // underscore.
                                        String attachment = "https://play.google.com/store/apps/details?id=com.example.riddles&referrer=utm_source%3Dvkhelp," +
                                                "photo" + mediaInfo.getInt("owner_id") + "_" + mediaInfo.getInt("id");
                                        // Go to wall image
                                        VKRequest<JSONObject> request3 = new VKRequest<>("wall.post", Constant.VKApiVersion);
                                        request3.addParam("friends_only", 0);
                                        request3.addParam("message",
                                                "Друзья, помогите мне угадать" + game + "из игры \"Загадки, Ребусы и Шарады\" \n" +
                                                        "Google Play: https://play.google.com/store/apps/details?id=com.example.riddles&referrer=utm_source%3Dvkhelp \n" +
                                                        "App Store: https://itunes.apple.com/app/id0000000000");
                                        request3.addParam("attachments", attachment);
                                        request3.addParam("v", Constant.VKApiVersion);

                                        VK.execute(request3, new VKApiCallback() {
                                            @Override
                                            public void success(Object vkResponse) {
                                                closeProgress(GameActivity.this);
                                                isSendOnWall = false;
                                                Toast.makeText(getApplicationContext(), "Вопрос размещен на стене", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void fail(Exception exception) {
                                                VKSomeErrorOccured();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        VKSomeErrorOccured();
                                    }
                                }

                                @Override
                                public void fail(Exception exception) {
                                    closeProgress(GameActivity.this);
                                    TryConnectVK();
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            closeProgress(GameActivity.this);
                            TryConnectVK();
                        }
                    });
                } catch (JSONException e) {
                    VKSomeErrorOccured();
                }
            }

            @Override
            public void fail(Exception exception) {
                closeProgress(GameActivity.this);
                TryConnectVK();
            }
        });
    }

    /**
     * Builds the answer cells and the two rows of letter buttons under the view idLL. It allocates
     * all per-cell and per-button arrays, so it must run before any restore or hint logic. Answers
     * that are too long return early and build nothing.
     */
    private void GenerateWordLetters(String word, int idLL, String last_buttons) {
        int idx = word.indexOf(' ');
        // Помимо стандартной обработки пробелов, мы еще имеем возможность расставлять знак -
        // для указания разрывов и их вывод ака следующий текст
        if (word.length() == buttons_count+1)
        {
            if (idx != buttons_count/2)
            {
                return;
            }
        }
        else
        {
            if (word.length() > buttons_count)
            {
                return;
            }
        }

        btnEnabler = new Boolean[buttons_count];
        btnStrings = new String[buttons_count];
        Arrays.fill(btnEnabler, true);

        // Cell arrays are sized to the full word, separators included, so every character has a
        // cell index.
        textEnabler = new Boolean[word.length()];
        Arrays.fill(textEnabler, false);

        textOpened = new Boolean[word.length()];
        Arrays.fill(textOpened, false);

        textStrings = new String[word.length()];
        Arrays.fill(textStrings, "");

        Languages language = Constant.GetLanguage(this);

        // Формируем параметры
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
        LinearLayout.LayoutParams params00 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);

        params00.height = 0;

        LinearLayout.LayoutParams paramsWay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0 , 1f);
        params00.height = 0;

        LinearLayout.LayoutParams lll_param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.1f);
        lll_param.height = 0;

        // Создание и настройка LinearLayout с параметрами
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lll_param);
        ll.setWeightSum(2);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setClipChildren(false);

        LinearLayout llb1 = new LinearLayout(this); // layout для кнопок в строку
        llb1.setLayoutParams(params0);
        llb1.setClipChildren(false);
        llb1.setId(R.id.game_btn_layout);
        llb1.setGravity(Gravity.CENTER); // расположение строки содержимое по центру
        // Each button row holds buttons_count/2 buttons, and the extra 0.3 of weight leaves a
        // little free space at the row ends.
        llb1.setWeightSum(buttons_count/2 + 0.3f);
        llb1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout llb2 = new LinearLayout(this); // layout для кнопок в строку
        llb2.setLayoutParams(params0);
        llb2.setClipChildren(false);
        llb2.setId(R.id.game_btn_layout2);
        llb2.setGravity(Gravity.CENTER); // расположение строки содержимое по центру
        llb2.setWeightSum(buttons_count/2 + 0.3f);
        llb2.setOrientation(LinearLayout.HORIZONTAL);

        String [] letters = new String[buttons_count];
        // An empty saved string means a new round with random letters. Otherwise the saved letters
        // are used in their saved order.
        if (last_buttons.equals("")) {
            if (language == Languages.Russian) {
                letters = GetRandomiseLetters(word, RussianLetters);
            } else {
                letters = GetRandomiseLetters(word, EnglishLetters);
            }
        }
        else {
            for (int j=0; j<last_buttons.length(); j++)
            {
                letters[j] = String.valueOf(last_buttons.charAt(j));
            }
        }

        for (int i=0; i<buttons_count; i++)
        {
            // Создаем кнопку
            Button btn_b = GenerateLetterBtn(letters[i], String.valueOf(i), i);

            if (i < buttons_count / 2)
                llb1.addView(btn_b);
            else
                llb2.addView(btn_b);

            btnStrings[i] =  letters[i];
        }

        // The separator is a dash if the word has one, else a space, else '0', which marks a word
        // with no separator. A dash wins when both occur.
        int symbol = ' ';
        if (word.contains(" ")) {
            symbol = ' ';
        }
        else {
            symbol = '0';
        }
        if (word.contains("-"))
        {
            symbol = '-';
        }

        Boolean InOneLine = false;
        // Splitting at the separator is chosen only for words longer than half the buttons. The
        // part before must fit one row (at most 8) and the part after at most 15. Example: "КОТ
        // ЛЕТА" has 8 characters, which is not more than 8, so it stays on one row.
        if (symbol != '0') {
            int idx_for_char = word.indexOf(symbol);
            if (word.length() > (buttons_count / 2))
            {
                String afText = word.substring(idx_for_char + 1);
                String beText = word.substring(0, idx_for_char);
                if (afText.length() <= ((buttons_count -1)) && (beText.length() <= (buttons_count / 2))) {
                    InOneLine = true;
                }
            }
        }

        LinearLayout llt1 = new LinearLayout(this); //layout для текста в строку
        llt1.setLayoutParams(params00);
        llt1.setClipChildren(false);
        llt1.setWeightSum(buttons_count/2 + 1);
        llt1.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        llt1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout llt2 = new LinearLayout(this); //layout для текста в строку
        llt2.setLayoutParams(params00);
        llt2.setClipChildren(false);
        llt2.setWeightSum(buttons_count/2 + 1);
        llt2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        llt2.setOrientation(LinearLayout.HORIZONTAL);
        // The first answer row takes indices 0 to word_end, that is 8 cells with 16 buttons.
        int word_end = buttons_count/2 -1;
        int ln_end = 1;
        int er_b = 0;

        // Если кол-во символов в первой строке не должно превышать (buttons/2 - 1)
        // и если в такой строке встретилось
        // пробел до этого значения, то дополняем, иначе переносим все
        //
        // Во вторую могут попасть как слова, которые начинаются раньше,
        // так и слова, которые не влезли в первую линию
        for (int i=0; i<word.length(); i++)
        {

            TextView txt = GenerateTextView(Character.toString(word.charAt(i)), i);

            // Первый блок укладывает символы, дальше клетки невозможно вставить
            if (ln_end == 1 && i > word_end) {
                // When the first row overflows at a letter, an arrow marker closes that row. An
                // overflow at a space gets no marker.
                if (word.charAt(i) != ' ') {
                    ImageView btn2 = GenerateImage(R.drawable.enter);
                    llt1.addView(btn2);
                }
                ln_end = 0;
            }

            // Первая строка и на нее распространяются все правила - пробел, черта
            // стоп на переходе
            if (ln_end == 1) {
                // With InOneLine, the first separator ends row one. A dash stays as the last cell
                // of row one, and a space is dropped (er_b goes from 0 to 1) so the next word
                // starts row two. Without InOneLine, a separator is an ordinary cell.
                if (word.charAt(i) == ' ' || word.charAt(i) == '-' || i > word_end) { // находим позицию  char
                    if (InOneLine) {
                        if (word.charAt(i) != ' ')
                            llt1.addView(txt);
                        else {
                            // Add for end line if first place for space
                            if (er_b > 0) {
                                setBack(this, txt, R.color.trans);
                                llt1.addView(txt);
                            } else
                                er_b = er_b + 1;
                        }
                        ln_end = 0;
                    } else {
                        llt1.addView(txt);
                    }
                }
                else
                {
                    llt1.addView(txt);
                }
            }
            else {
                if (word.charAt(i) != ' ') {
                    llt2.addView(txt);
                }
                else {
                    // In the second row spaces become transparent gap cells, except a space at
                    // index buttons_count/2, which is the break between the two halves and gets no
                    // cell.
                    if (i != buttons_count/2) {
                        setBack(this, txt, R.color.trans);
                        llt2.addView(txt);
                    }
                }
            }
        }

        LinearLayout header = (LinearLayout)findViewById(idLL);
        if (header != null) {
            // Создание и настройка LinearLayout с параметрами
            LinearLayout ll2 = new LinearLayout(this);
            ll2.setLayoutParams(paramsWay);
            ll2.setWeightSum(1);
            ll2.setClipChildren(false);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.VERTICAL);

            // Выбираем вариант отобрадения в зависимости от условий
            if (word.length() <= ( buttons_count/2) && !InOneLine )
            {
                ll2.addView(llt1);
            }
            else
            {
                ll2.addView(llt1);
                ll2.addView(llt2);
            }

            // Child order sets the screen order: cell rows, a spacer, then the two button rows.
            header.addView(ll2); // строки с ячейками слова
            header.addView(ll);
            header.addView(llb1); // первая строка кнопок
            header.addView(llb2); // вторая строка кнопок
        }
    }

    /**
     * Returns the letter in cell i_j to the first hidden button that shows the same letter, then
     * clears the cell. Equal letters are interchangeable, so it does not matter which matching
     * button reappears.
     */
    private void undoChar(int i_j) {
        for (int i = 0; i < buttonsChars.size(); i++) {
            if (btnStrings[i].equals(textStrings[i_j])
                    && !btnEnabler[i]) {
                buttonsChars.get(i).setVisibility(View.VISIBLE);
                btnEnabler[i] = true;
                break;
            }
        }

        wordChars.get(i_j).setText("");
        textStrings[i_j] = ("");
        textEnabler[i_j] = (false);

        TextOutAnimation(wordChars.get(i_j));
    }

    private void TextOutAnimation(TextView txt) {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_textout);
        txt.startAnimation(loadAnimation);
    }

    /**
     * Creates the cell for one answer character at index i and adds it to wordChars. Dash and
     * space cells get their text at once, so checkResult treats them as filled. A tap either
     * undoes a user-placed letter or, during the open-one hint, reveals the correct letter in this
     * cell.
     */
    private TextView GenerateTextView(String simbol,final int i) {
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        params2.setMargins(5, 5, 5, 5);

        TextView txt = new TextView(this);

        if (!simbol.equals("-")) {
            setBack(this, txt, R.drawable.letter_back);
        }

        if (simbol.equals("-")) // if "-"
        {
            txt.setText(simbol);
            // Prefilled separator cells have non-empty textStrings, so button clicks skip them and
            // taps on them return early.
            textStrings[i] = "-";
        }

        if (simbol.equals(" ")) {
            txt.setBackgroundColor(Color.TRANSPARENT);
            txt.setText(simbol);
            textStrings[i] = (" ");
        }

        txt.setTextColor(ContextCompat.getColor(this, R.color.header_panel));
        txt.setShadowLayer(1.5f, -1, 1, Color.TRANSPARENT); // drawing tint to shadow
        txt.setPadding(0, 0, 0, 0); // alignment of the text inside the button
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, startDensity * 24f);
        // The tag holds the correct character. checkResult, the hints and the restore code compare
        // against it.
        txt.setTag(R.id.tag_id, simbol);
        txt.setLayoutParams(params2);
        txt.setTypeface(txt.getTypeface(), Typeface.BOLD);

        txt.setOnClickListener(v -> {
            long lastClickTime = SystemClock.uptimeMillis();
            // Taps within 350 ms after any letter-button move are ignored, so the tap that placed
            // a letter cannot take it back.
            if (lastClickTime - lastClickForText < minimumInterval){
                return;
            }

            // Empty cells are disabled except during the open-one hint, so tapping an empty cell
            // normally does nothing.
            if (!textEnabler[i])
                return;

            if (textStrings[i].equals("-") ||
                    textStrings[i].equals(" ")) {
                return;
            }

            // Если был подсказана открыть одну буквы и движение сделано не в открытую букву
            if (openOne)
            {
                // Cleared first. The looping rotate animations see it on their next end and stop
                // with the closing animation.
                openOne = false;
                // Заполняем ячейку, для которой искали соответствие
                String letter = v.getTag(R.id.tag_id).toString();

                // Ищем соответствие для заполнения
                boolean found = false;
                for (int j=0; j<buttonsChars.size(); j++)
                {
                    if (btnEnabler[j] && btnStrings[j].equals(letter)) {
                        found = true;
                        break;
                    }
                }

                // Если свободной кнопки с этой буквой нет, освобождаем её из другой ячейки
                if (!found) {
                    // If every button with the correct letter is already in use, the first cell
                    // holding that letter gives it back, even if that cell is this one.
                    for (int j=0; j<textStrings.length; j++)
                    {
                        if (textStrings[j].equals(letter))
                        {
                            undoChar(j);
                            break;
                        }
                    }
                }

                // если ячейка не пустая и они не последовательно
                // идут и не была открыта одна буква в них
                if (!textStrings[i].equals("")
                        && !textOpened[i]
                        && textEnabler[i])
                    undoChar(i);

                // Убираем анимацию и оставляем только открытую букву
                // Последовательно заполнили массив
                // Заполняем ячейку, для которой искали соответствие
                letter = v.getTag(R.id.tag_id).toString();
                // Ищем соответствие для заполнения
                for (int j=0; j<buttonsChars.size(); j++)
                {
                    // textOpened is set before AnimateBtn, so AnimateBtn leaves this cell disabled
                    // and the block below does not undo it.
                    if (btnEnabler[j] && btnStrings[j].equals(letter)) {
                        textOpened[i] = true;
                        txt.setTextColor(ContextCompat.getColor(this, R.color.green_opened));
                        AnimateBtn(j, i, 0);
                        break;
                    }
                }
            }

            // A normal tap on a letter the player placed puts the letter back on its button.
            // Opened cells and empty cells are left alone.
            if (!textStrings[i].equals("")
                    && !textOpened[i]
                    && textEnabler[i]) {
                undoChar(i);
                playSound(GameActivity.this, "letter_back");
            }
        });
        wordChars.add(txt);
        return txt;
    }

    /**
     * Moves button startPos into cell endPos. The state changes at once, so the next click already
     * sees this cell as filled; only the visual update waits for the animation. delay is the start
     * offset in milliseconds.
     */
    private void AnimateBtn(final int startPos, final int endPos, int delay) {
        btnEnabler[startPos] = false;
        // A cell filled by the player stays tappable so the letter can be taken back. An opened
        // cell is locked.
        if (!textOpened[endPos])
            textEnabler[endPos] = true;
        else {
            textEnabler[endPos] = false;
        }
        final Button btn = buttonsChars.get(startPos);
        final TextView to = wordChars.get(endPos);
        textStrings[endPos] = (btnStrings[startPos]);

        int[] btnCords = new int[2];
        btn.getLocationInWindow(btnCords);
        int[] charCords = new int[2];
        to.getLocationInWindow(charCords);

        AnimationSet animBtn = new AnimationSet(false);
        animBtn.setStartOffset(delay);
        // Moves by the difference of window coordinates. Example: a button at (100, 900) and a
        // cell at (300, 400) give a translation of (200, -500).
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, charCords[0] - btnCords[0],
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, charCords[1] - btnCords[1]);
        slide.setDuration(250);
        slide.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cell text is copied from the button only now, and the answer is checked only
                // after that, so checkResult sees the letter.
                btn.setVisibility(View.INVISIBLE);
                to.setText(btn.getText());
                TextInAnimation(to);
                checkResult(); //проверяем правильный ли ответ на загадку
            }
        });

        animBtn.addAnimation(slide);

        // The button fades to 20% from 150 ms to 300 ms, overlapping the end of the 250 ms slide.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.2f);
        alphaAnim.setStartOffset(150);
        alphaAnim.setDuration(150);
        animBtn.addAnimation(alphaAnim);

        btn.startAnimation(animBtn);



    }

    /**
     * Does nothing while any cell is empty. Once every cell is filled, it compares each cell's
     * text with its tag and calls IncorrectAnswer or CorrectAnswer.
     */
    private void checkResult() {
        String res = "";
        boolean filled = true;
        boolean isTrue = true;

        for (TextView t : wordChars) {
            res = t.getText().toString();
            String tag = (String) t.getTag(R.id.tag_id);
            // The loop stops at the first empty cell, so an unfinished word never counts as wrong.
            if (res.equals("")) {
                filled = false;
                isTrue = false;
                break;
            } else if (!res.equals(tag)) {
                //Определяем результат ответа на загадку
                isTrue = false;
            }
        }
        if (!filled) {
            return;
        }

        if (!isTrue) {
            IncorrectAnswer();
        } else {
            CorrectAnswer();
        }
    }

    /**
     * Plays the error sound and shakes every cell. The letters stay in place for the player to
     * change.
     */
    private void IncorrectAnswer() {
        playSound(this, "error");
        for (TextView txt: wordChars) {
            StartShake(txt, 0);
        }
    }

    /**
     * Ends the round: it locks input, stops the timers, updates achievements and progress, pays
     * the reward and starts the result animations. Each achievement toast fires when the count
     * read before the increment was the threshold minus one.
     */
    private void CorrectAnswer() {
        inProgress = true;
        isFinished = true;
        stopTimer();
        stopPointTimer();

        correctAnswer = true;

        playSound(this, "correct");
        int AddCoins = 1;
        Languages language = Constant.GetLanguage(this);

        int achiv = GetAchivLevel100(this, language);
        AddAchivLevel100(this, 1, language);
        if (language == Languages.Russian) {
            if (achiv == 99) {
                Toast.makeText(this, "Вы получили достижение: \"Угадать 100 уровней\". Вас ждет награда в стартовом окне", Toast.LENGTH_LONG).show();;
            }
        }
        else {
            if (achiv == 99) {
                Toast.makeText(this, "You have received the achievement: \"Guess 100 levels\". You will receive a reward in the starting window", Toast.LENGTH_LONG).show();;
            }
        }

        achiv = GetAchivLevel300(this, language);
        AddAchivLevel300(this, 1, language);
        if (language == Languages.Russian) {
            if (achiv == 299) {
                Toast.makeText(this, "Вы получили достижение: \"Угадать 300 уровней\". Вас ждет награда в стартовом окне", Toast.LENGTH_LONG).show();;
            }
        }
        else {
            if (achiv == 199) {
                Toast.makeText(this, "You have received the achievement: \"Guess 200 levels\". You will receive a reward in the starting window", Toast.LENGTH_LONG).show();;
            }
        }

        achiv = GetAchivLevel800(this, language);
        AddAchivLevel800(this, 1, language);
        if (language == Languages.Russian) {
            if (achiv == 799) {
                Toast.makeText(this, "Вы получили достижение: \"Угадать 800 уровней\". Вас ждет награда в стартовом окне", Toast.LENGTH_LONG).show();;
            }
        }
        else {
            if (achiv == 299) {
                Toast.makeText(this, "You have received the achievement: \"Guess 300 levels\". You will receive a reward in the starting window", Toast.LENGTH_LONG).show();;
            }
        }

        // Advancing the level and storing the solved id make the next round load the following
        // question.
        AddLevel(this, currentGameType, language);
        SetLastId(this, quest.game_id, currentGameType, language);

        // The no-hints achievement counts only when none of the three hints was started in this
        // round.
        if (!openedOne && !deleteUse && !skipUsed) {
            AddAchivWithoutLife(this, currentGameType);
        }

        // Если не adult, то получаем больше
        if (!IsAdult(this))
        {
            AddCoins = 10;
        }
        else
        {
            AddCoins = 5;
        }

        // Points are 50 plus the seconds left on the point timer. Example: answering with 32
        // seconds left gives 82.
        int AddPoints = PointInc + 50;
        // Если использовали функцию показа ответа, то вознаграждение меньше
        if (!skipUsed)
        {
            UpdateHeaderCount(AddCoins, AddPoints, false);
        }
        else
        {
            // After show-answer, adult users get 1 coin and others 5, instead of 5 and 10.
            AddCoins = 1;
            // Если пользователь является adult, то AddCoins - 1, иначе - 5
            if (!IsAdult(this))
                AddCoins = 5;

            UpdateHeaderCount(AddCoins, AddPoints, false);
        }

        for (Button btn: buttonsChars) {
            btn.setEnabled(false);
        }
        long counter = 0;

        // Starts each cell's vertical shake 50 ms after the previous one, so the shake runs across
        // the word.
        for (TextView txt: wordChars) {
            txt.setEnabled(false);
            StartShakeVertical(txt, counter);
            counter = counter + 50;
        }

        AnimateBottomPanel();
        AnimateResult(AddCoins, AddPoints);
    }

    private void FinishIt() {

    }

    /**
     * Hides both button rows and slides in the continue button, whose drawable depends on the mode
     * and language. Modes not listed keep the Russian riddles drawable.
     */
    private void AnimateBottomPanel() {
        LinearLayout idButtons = (LinearLayout)findViewById(R.id.game_btn_layout);
        if (idButtons != null)
        {
            idButtons.setVisibility(View.INVISIBLE);
        }
        LinearLayout idButtons2 = (LinearLayout)findViewById(R.id.game_btn_layout2);
        if (idButtons2 != null)
        {
            idButtons2.setVisibility(View.INVISIBLE);
        }

        ImageButton idResumeBtn = (ImageButton)findViewById(R.id.game_resume_button);
        if (idResumeBtn != null)
        {
            int btn_picture = R.drawable.states_continue_zagadki_btn;
            if (GetLanguage(this) == Languages.Russian) {
                switch (currentGameType) {
                    case rebusi: {
                        btn_picture = R.drawable.states_continue_rebusy_btn;
                        break;
                    }
                    case sharadi: {
                        btn_picture = R.drawable.states_continue_sharady_btn;
                        break;
                    }
                    case cubraya: {
                        btn_picture = R.drawable.states_continue_cubraya_btn;
                        break;
                    }
                }
            }
            else {
                switch (currentGameType) {
                    case zagadki: {
                        btn_picture = R.drawable.states_continue_zagadki_btn_eng;
                        break;
                    }
                    case rebusi: {
                        btn_picture = R.drawable.states_continue_rebusy_btn_eng;
                        break;
                    }
                    case sharadi: {
                        btn_picture = R.drawable.states_continue_sharady_btn_eng;
                        break;
                    }
                }
            }
            idResumeBtn.setImageResource(btn_picture);
            idResumeBtn.setVisibility(View.VISIBLE);

            TranslateAnimateFromLeft(idResumeBtn, 700, 0);
        }
    }

    /**
     * Replaces the question with the result block, shows the coins and points just earned, and
     * slides in the result text.
     */
    private void AnimateResult(int AddCoins, int AddPoints) {
        Languages language = GetLanguage(this);
        AutoResizeTextView text_quest = (AutoResizeTextView)findViewById(R.id.game_text_quest);
        if (text_quest != null)
            text_quest.setVisibility(View.INVISIBLE);
        ImageView img_quest = (ImageView)findViewById(R.id.game_picture);
        if (img_quest != null)
            img_quest.setVisibility(View.INVISIBLE);

        LinearLayout result_ll = (LinearLayout)findViewById(R.id.game_result_linear);
        if (result_ll != null)
            result_ll.setVisibility(View.VISIBLE);

        AutoResizeTextView resCoins = (AutoResizeTextView)findViewById(R.id.game_result_coins);
        if (resCoins != null) {
            resCoins.setTextSizeFull(35, startDensity);
            resCoins.setTextAutoSize("+" + AddCoins);
        }
        AutoResizeTextView res_points = (AutoResizeTextView)findViewById(R.id.game_result_points);
        if (res_points != null) {
            res_points.setTextSizeFull(35, startDensity);
            res_points.setTextAutoSize("+" + AddPoints);
        }

        LinearLayout resPointsLL = (LinearLayout)findViewById(R.id.game_result_linearpoints);
        if (resPointsLL != null) {
            TranslateAnimateFromLeft(resPointsLL, 700, 0);
        }

        LinearLayout resCoinsLL = (LinearLayout)findViewById(R.id.game_result_linearcoins);
        if (resCoinsLL != null) {
            TranslateAnimateFromRight(resCoinsLL, 700, 0);
        }

        AutoResizeTextView resText = (AutoResizeTextView)findViewById(R.id.game_result_text);
        if (resText != null) {
            resText.setTextAutoSize(" " + GetResultText(language) + " ");
            TranslateAnimateFromLeft(resText, 700, 0);
        }
    }

    /**
     * Starts the finishing shake on a cell. Each end increments charCountAnimated, and FinishIt is
     * called when every cell has finished.
     */
    private void StartShakeVertical(View view, long startDelay) {
        Animation am = AnimationUtils.loadAnimation(this, R.anim.shake_vertical);
        am.setStartOffset(startDelay);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                charCountAnimated++;
                if (charCountAnimated == wordChars.size())
                    FinishIt();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(am);
    }

    /**
     * Restarts the 5-second round timer. stopTimer runs first, so only one timer instance exists
     * at a time.
     */
    private void startTimer() {
        // Сначала останавливаем и потом вызываем
        stopTimer();

        if (timer != null) {
            timer.cancel();
        }

        timer = new CountDownTimer (5000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Restarts the 50-second countdown that sets the time bonus. Each tick stores the whole
     * seconds left; for example, 32 400 ms left gives 32. At the end the bonus is 0.
     */
    private void startPointTimer() {
        // Сначала останавливаем и потом вызываем
        stopPointTimer();

        if (timerPoints != null) {
            timerPoints.cancel();
        }

        timerPoints = new CountDownTimer (50000, 1000) {
            @Override
            public void onTick(long l) {
                PointInc = (int)l / 1000;
            }

            @Override
            public void onFinish() {
                PointInc = 0;
            }
        }.start();
    }

    /**
     * Cancels the timer and clears the reference so a later start creates a fresh one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void stopPointTimer() {
        if (timerPoints != null) {
            timerPoints.cancel();
            timerPoints = null;
        }
    }

    /**
     * Starts a fresh instance of this screen for the same mode, which loads the next question.
     * With Appodeal the interstitial is shown before the switch, otherwise after it.
     */
    public void LoadNextGame(View view) {
        if (Constant.isAppodeal) {
            ShowAdvert(this);
        }
        playSound(this, "button_click");
        finish();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("gameType", currentGameType.name());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        if (!Constant.isAppodeal) {
            ShowAdvert(this);
        }
    }

    /**
     * Slides a view in from one width to its left. The view ends in its layout position, because
     * fillAfter is not set.
     */
    private void TranslateAnimateFromLeft(View view, int duration, int offset) {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                -1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f);

        slide.setDuration(duration);
        slide.setStartOffset(offset);
        slide.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(slide);
    }
    /**
     * Slides a view in from the right. It runs 200 ms shorter than requested, accelerates, and
     * keeps its final state because fillAfter is set.
     */
    private void TranslateAnimateFromRight(View view, int duration, int offset) {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                +1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f);

        slide.setDuration(duration - 200);
        slide.setFillAfter(true);
        slide.setStartOffset(offset);
        slide.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(slide);
    }

    /**
     * Adds to the stored coin and point totals and shows the totals returned by AddCoinsCount and
     * AddPointsCount. Passing zeros just refreshes the labels.
     */
    private void UpdateHeaderCount(int numCoins, int numPoints, Boolean play) {
        if (play)
            playSound(this, "coin");

        int numC = AddCoinsCount(this, numCoins);
        AutoResizeTextView coins_text = (AutoResizeTextView)findViewById(R.id.game_coinscount);
        if (coins_text != null) {
            coins_text.setTextAutoSize(numC + " ");
        }
        int numP = AddPointsCount(this, numPoints);
        AutoResizeTextView points_text = (AutoResizeTextView)findViewById(R.id.game_points);
        if (points_text != null) {
            points_text.setTextAutoSize(" " + numP);
        }
    }

    private void StartShake(View image, long startDelay) {
        Animation am = AnimationUtils.loadAnimation(this, R.anim.shake);
        am.setStartOffset(startDelay);
        image.startAnimation(am);
    }

    private void TextInAnimation(TextView txt) {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_textin);
        txt.startAnimation(loadAnimation);
    }

    /**
     * Creates the button for letter i. Its tag is the index as a string, and a click flies the
     * letter into the first empty cell that is not opened. When no such cell remains, the click
     * does nothing.
     */
    private Button GenerateLetterBtn(String symbol, String tagValue, final int i) {
        LinearLayout.LayoutParams paramsButton1 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        paramsButton1.setMargins(3, 3, 3, 3);

        Button b = new Button(this);
        b.setTextColor(ContextCompat.getColor(this, R.color.header_panel));
        b.setShadowLayer(0, 0, 0, Color.BLACK); // drawing tint to shadow
        b.setTag(tagValue);
        b.setTypeface(b.getTypeface(), Typeface.BOLD);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, startDensity * 24f);

        setBack(this, b, R.drawable.btn_letter);
        b.setText(symbol);

        b.setLayoutParams(paramsButton1);
        b.setOnClickListener(view -> {
            if (!btnEnabler[i])
                return;

            long lastClickTime = SystemClock.uptimeMillis();
            // The timestamp is stored even for rejected taps. Example: taps at 0, 200 and 500 ms
            // give gaps of 200 and 300 ms, both under 350, so only the first tap counts.
            Long te = lastClickMap.get(view);
            lastClickMap.put(view, lastClickTime);
            if (te == null || (lastClickTime - te >= minimumInterval)) {
                // Таким образом проверяем, не была ли нажата эта кнока подряд
            }
            else
            {
                // Это означает, что на кнопку нажали и меньше полухдолжительности клика
                return;
            }

            if (openOne || isFinished)
            {
                return;
            }

            lastClickForText = lastClickTime;

            int idx_btn = Integer.valueOf((String) view.getTag());
            // Click sounds are muted after show-answer, because that hint presses several buttons
            // in a row.
            if (!skipUsed) {
                playSound(GameActivity.this, sounds[idx_btn % 8]);
            }
            for (int k = 0; k < wordChars.size(); k++) {
                // Opened cells are skipped, so a letter goes to the next free cell the player can
                // fill.
                if (textStrings[k].equals("") && !textOpened[k]) {
                    // Стартуем анимацию кнопки в первую пустую ячейку
                    AnimateBtn(i, k, 0);
                    return;
                }
            }
        });
        buttonsChars.add(b);
        return b;
    }

    /**
     * Pauses the AdMob banner only when it was created. Appodeal banners are not touched here.
     */
    @Override
    protected void onPause() {
        if (!isAppodeal && adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Handles back presses in priority order. Presses are ignored while the round is blocked and
     * not yet finished. Otherwise the promo overlay closes first, then the hint panel, then the
     * diamond panel. Only with none open is progress saved and the chooser opened.
     */
    private void AddBackClickCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // IF inProgress, то блокируем все возвраты кроме кнопки
                // Продолжить игру
                if (!isFinished && inProgress)
                    return;

                if (promoDialogOpen)
                {
                    LinearLayout promoDialogView = (LinearLayout)findViewById(R.id.promoDialog);
                    if (promoDialogView != null) {
                        playSound(GameActivity.this, "button_click");
                        AlphaOutAnimation(promoDialogView);
                        promoDialogOpen = false;
                        return;
                    }
                }

                final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
                if (helpLinear != null)
                {
                    if (helpLinear.getVisibility() == View.VISIBLE)
                    {
                        HideHintPanel();
                        return;
                    }
                }

                final LinearLayout diamondLinear = (LinearLayout)findViewById(R.id.game_diamond_linear);
                if (diamondLinear != null && diamondLinear.getVisibility() == View.VISIBLE)
                {
                    HideDiamondPanel();
                    return;
                }

                SaveState();
                LoadChooseActivity(false);
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Makes the hint panel visible and slides it in from the left. The hints and diamonds buttons
     * are disabled during the slide.
     */
    private void ShowHintPanel() {
        final ImageButton hintsBtn = (ImageButton)findViewById(R.id.hintsButton);
        final ImageButton diamondsBtn = (ImageButton)findViewById(R.id.diamondsButton);
        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null) {
            helpLinear.setVisibility(View.VISIBLE);

            TranslateAnimation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            slide.setDuration(700);
            slide.setStartOffset(0);
            slide.setInterpolator(new DecelerateInterpolator());

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (hintsBtn != null) hintsBtn.setEnabled(false);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hintsBtn != null) hintsBtn.setEnabled(true);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(true);
                }

            });

            helpLinear.startAnimation(slide);
        }
    }

    /**
     * Slides the hint panel out to the left and makes it INVISIBLE when the slide ends, keeping
     * the toggle buttons disabled until then.
     */
    private void HideHintPanel() {
        final ImageButton hintsBtn = (ImageButton)findViewById(R.id.hintsButton);
        final ImageButton diamondsBtn = (ImageButton)findViewById(R.id.diamondsButton);
        final LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null) {
            TranslateAnimation slide = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    -1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f);

            slide.setDuration(700);
            slide.setStartOffset(0);
            slide.setInterpolator(new DecelerateInterpolator());

            slide.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (hintsBtn != null) hintsBtn.setEnabled(false);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    helpLinear.setVisibility(View.INVISIBLE);
                    if (hintsBtn != null) hintsBtn.setEnabled(true);
                    if (diamondsBtn != null) diamondsBtn.setEnabled(true);
                }

            });
            helpLinear.startAnimation(slide);
        }
    }

    /**
     * Returns every letter the player placed to its button by clicking its cell, so the cell's
     * undo path runs. Callers return early when openOne is set, so the click never takes the
     * reveal path.
     */
    private void ResetChars() {// очищает массив от выбранных символов
        for (int i=0; i<wordChars.size(); i++) {
            if (!textStrings[i].equals("") && !textOpened[i]) {
                wordChars.get(i).performClick();
            }
        }
    }

    /**
     * Removes every button that no answer cell needs. A null view is the restore path: it costs
     * nothing and counts no achievement. Otherwise it costs deletePrice coins, and it can run only
     * once per round. Placed letters are cleared first, so all needed letters are back on buttons
     * before the buttons are chosen.
     */
    public void DeleteUnusedClick(View view) {
        LinearLayout helpLinear = (LinearLayout) findViewById(R.id.game_help_linear);
        if (helpLinear != null && helpLinear.getVisibility() == View.VISIBLE)
        {
            HideHintPanel();
        }

        if (openOne || isFinished || deleteUse)
        {
            return;
        }

        if (view != null) {
            playSound(this, "button_click");
        }

        // Стирание  лишних букв на экране и делаем их невидимыми
            if (view == null){
                deleteUse = true;
                ResetChars();
            }
            else
            {
                // Проверка на денежный запрос
                if (GetCoinsCount(this) < deletePrice) {
                    ShowNoLifelineMessage();
                    return;
                }
                else {
                    DecreaseCoinsCount(this, deletePrice);
                    UpdateHeaderCount(0, 0, false);
                }
                deleteUse = true;
                ResetChars();

                int achiv = GetAchivLifeline20(this);
                AddAchivLifeline20(this);

                // The view check is always true in this branch. The toast fires when the hint
                // counter goes from 19 to 20.
                if (view != null && achiv == 19) {
                    String message = "";
                    if (Constant.GetLanguage(this) == Languages.Russian) {
                        message = "Вы получили достижение: \"Использовать подсказки 20 раз\". Награда ждет вас на стартовом окне.";
                    }
                    else {
                        message = "You have obtained the achievement: \"Use hints 20 times\". The reward is waiting for you at the starting window.";
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            }

        // получаем все кнопки
            final ArrayList<Integer> leaveBtns = new ArrayList<>();
            // Convert UnusedLetters
            for (int i = 0; i<wordChars.size(); i++)
            {
                // Each cell keeps one button with its correct letter. leaveBtns prevents two cells
                // from claiming the same button, so "АННА" keeps both Н buttons. Separator tags
                // match no button.
                String letter = wordChars.get(i).getTag(R.id.tag_id).toString();
                for (int j = 0; j < buttonsChars.size(); j++) {
                    if (letter.equals(btnStrings[j]) && !leaveBtns.contains(j)) {
                        leaveBtns.add(j);
                        break;
                    }
                }
            }

            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.reducebtn);
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InviseBtn(leaveBtns);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // The removed buttons are disabled at once so they cannot be clicked while they
            // shrink. They are hidden when the shrink ends.
            for (int i=0; i<buttonsChars.size(); i++) {
                // Проверка на наличие в списках используемых
                if (!leaveBtns.contains(i))
                {
                    btnEnabler[i] = false;
                    buttonsChars.get(i).startAnimation(loadAnimation);
                }
            }
    }

    /**
     * Hides every button whose index is not in the kept list.
     */
    private void InviseBtn(ArrayList<Integer> bMass) {
        for (int i=0; i<buttonsChars.size(); i++)
        {
            if (!bMass.contains(i))
            {
                // В самом конце скрываем кнопки, на которых не будет ничего
                buttonsChars.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills in the whole answer. It charges skipPrice coins unless the view is null, clears the
     * letters the player placed, then clicks one matching free button for each cell that is not
     * opened. Each click goes through the normal button handler, so it fills the first empty cell
     * and checkResult finishes the round.
     */
    public void OpenAnswerClick(View view) {
        LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null && helpLinear.getVisibility() == View.VISIBLE)
        {
            HideHintPanel();
        }

        Languages language = GetLanguage(this);
        if (openOne || isFinished)
            return;

        playSound(this, "button_click");

        if (view != null) {
            if (GetCoinsCount(GameActivity.this) < skipPrice) {
                ShowNoLifelineMessage();
                return;
            } else {
                DecreaseCoinsCount(this, skipPrice);
                UpdateHeaderCount(0, 0, false);
            }
        }

        // Set before the automatic clicks so the button sounds stay silent and CorrectAnswer pays
        // the reduced reward.
        skipUsed = true;
        int achiv = GetAchivLifeline20(this);
        AddAchivLifeline20(this);

        if (achiv == 19) {
            if (language == Languages.Russian) {
                Toast.makeText(this, "Вы получили достижение: \"Использовать подсказки 20 раз\". Награда ждет вас на стартовом окне.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, "You have obtained the achievement: \"Use hints 20 times\". The reward is waiting for you at the starting window.", Toast.LENGTH_LONG).show();
            }
        }

        ArrayList<Integer> leaveBtns = new ArrayList<>();
        ResetChars();

        // Cells are handled in ascending order, so the first empty cell at each click is cell i
        // itself and each letter lands in its own cell.
        for (int i=0; i<wordChars.size(); i++)
        {
            if (!textOpened[i])
            {
                for (int j=0; j<buttonsChars.size(); j++)
                {
                    if (!leaveBtns.contains(j))
                    {
                        String letter = wordChars.get(i).getTag(R.id.tag_id).toString();
                        if (!letter.equals(btnStrings[j]))
                            continue;

                        if (btnEnabler[j])
                        {
                            leaveBtns.add(j);
                            buttonsChars.get(j).performClick();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the unfinished round under keys built from the mode and language suffix. A round that
     * was itself restored only clears its saved id, so one snapshot is restored at most once.
     * Example: cells К, empty, Т save as "К*Т", and a cell opened by the hint adds a '+' in
     * openOneString.
     */
    private void SaveState() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();

        // Если после последнего воссстановления данные были внесены, то просто удаляем
        String saved = "";
        String gt = currentGameType.name();
        String language_code = "";
        if (GetLanguage(this) == Languages.English)
            language_code = "_eng";

        if (is_recovered) {
            editor.putLong("last_saved_id"+gt+language_code, 0);
            editor.commit();
            return;
        }

        // No snapshot is written without a loaded question with a valid id.
        if (quest == null || quest.game_id == -1)
            return;

        editor.putLong("last_saved_id"+gt+language_code, quest.game_id);

        // Добавляем наши ответы
        saved = "";
        for (int i=0; i<wordChars.size(); i++)
        {
            String letter = textStrings[i];
            saved = saved + (letter.equals("")?"*":letter);
        }
        editor.putString("last_answer"+gt+language_code, saved);

        saved = "";
        for (int i=0; i<wordChars.size(); i++)
        {
            saved = saved + (textOpened[i]?"+":"*");
        }
        editor.putString("openOneString"+gt+language_code, saved);

        // Добавляем наших кнопок
        saved = "";
        // Saves the letters of all buttons in index order, so GenerateWordLetters can rebuild the
        // same layout.
        for (int i=0; i<buttonsChars.size(); i++)
        {
            saved = saved + (btnStrings[i]);
        }
        editor.putString("last_buttons"+gt+language_code, saved);

        editor.putBoolean("isRemoveUsed"+gt+language_code, deleteUse);

        // commit writes synchronously, so the snapshot is stored before LoadChooseActivity
        // finishes this screen.
        editor.commit();
    }

    public void GiveMoreCoins(View view) {
    }

    /**
     * Starts the open-one-letter hint. It is free with the unlimited purchase or a null view, and
     * otherwise costs openOnePrice coins. It then makes every unopened non-dash cell tappable and
     * loops a rotate animation on each, until a cell tap clears openOne.
     */
    public void OpenOneLetterBtn(View view) {
        LinearLayout helpLinear = (LinearLayout)findViewById(R.id.game_help_linear);
        if (helpLinear != null && helpLinear.getVisibility() == View.VISIBLE)
        {
            HideHintPanel();
        }
        if (openOne || isFinished)
            return;

        playSound(this, "button_click");
        if (!GetOpenOneUnlimited()) {
            if (view != null) {
                if (GetCoinsCount(this) < openOnePrice) {
                    ShowNoLifelineMessage();
                    return;
                } else {
                    DecreaseCoinsCount(this, openOnePrice);
                    UpdateHeaderCount(0, 0, false);
                }
            }
        }
        openedOne = true;

        openOne = true;
        Languages language = GetLanguage(this);

        int achiv = GetAchivLifeline20(this);
        AddAchivLifeline20(this);

        if (achiv == 19) {
            if (language == Languages.Russian) {
                Toast.makeText(this, "Вы получили достижение: \"Использовать подсказки 20 раз\". Награда ждет вас на стартовом окне.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, "You have obtained the achievement: \"Use hints 20 times\". The reward is waiting for you at the starting window.", Toast.LENGTH_LONG).show();
            }
        }

        for (int i=0; i<wordChars.size(); i++) {
            final TextView t = wordChars.get(i);
            if (textOpened[i] || textStrings[i].equals("-"))
                continue;
            textEnabler[i] = true;
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            final int i_f = i;
            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each cycle restarts the same animation while the hint is waiting. Once it
                    // ends, the cell plays the closing animation and becomes disabled again if it
                    // is opened or empty.
                    if (openOne) {
                        t.startAnimation(animation);
                    }
                    else {
                        Animation loadAnimation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.rotate_end);
                        t.startAnimation(loadAnimation);
                        if (textOpened[i_f])
                            textEnabler[i_f] = false;
                        else {
                            if (textStrings[i_f].equals("")) // проверка, занята ли ячейка
                            {
                                textEnabler[i_f] = false;
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            t.startAnimation(loadAnimation);
        }

        // Если включено показ информации и это первый вход в опен
        if (GetFirstUsingOpenOne(this, language))
        {
            SetFirstUsingOpenOne(this, language);
            if (language == Languages.Russian) {
                ShowInfoMessage(this, "Нажмите на одну из ячеек, чтобы узнать правильную букву");
            }
            else {
                ShowInfoMessage(this, "Click on one of the cells to find out the correct letter");
            }
        }
    }

    /**
     * Leaves for the mode chooser. The timers stop and input is blocked first. showMessage is
     * passed on when the mode has no questions left, and in that case the click sound is skipped.
     */
    public void LoadChooseActivity(Boolean showMessage) {
        stopTimer();
        stopPointTimer();
        if (!showMessage) {
            playSound(this, "button_click");
        }
        inProgress = true;
        finish();
        Intent intent = new Intent(this, ChooseActivity.class);
        if (showMessage)
        {
            intent.putExtra("showMessage", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-shows the reward dialog after the screen returns, so it is on screen again after an
     * interruption.
     */
    @Override
    public void onResume() {
        if (currentDialog != null) {
            currentDialog.hide();
            currentDialog.show();
        }

        if (!Constant.isAppodeal && adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Frees the banner, the background of the game head view and shared resources after the
     * activity is destroyed. Any exception during cleanup is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (!Constant.isAppodeal && adView != null)
                adView.destroy();
            App appState = ((App)getApplication());
            appState.unloadBackground(findViewById(R.id.game_head));

            Constant.onDestroy(this);
        }
        catch (Exception e) {
        }
    }
}
