/*
 * Runs a scripted symptom-checker chat in which the `step` counter drives `addBotMessage`, and
 * every bot reply appears as a "typing..." placeholder that is swapped for the real text after two
 * seconds. The first line of the raw `dataset` resource gives the symptom names, and every line,
 * the header included, is kept as a row whose columns line up with those names and whose last two
 * columns build a `DiseaseItem`. Typed text or a multi-choice dialog fills `userSymptoms`, and
 * `symptomsSubmit` counts matching rows per disease, attaches a percentage band, sorts by count
 * and hands the list to the adapter. In parallel, a Play Billing client connects at creation to
 * load one in-app product, and a completed purchase is consumed and recorded through
 * `Utils.setPremium`.
 */
package com.pelneza.whealthkit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelneza.whealthkit.chatbot.ChatArrayAdapter;
import com.pelneza.whealthkit.chatbot.ChatCallback;
import com.pelneza.whealthkit.chatbot.ChatMessage;
import com.pelneza.whealthkit.chatbot.DiseaseItem;
import com.pelneza.whealthkit.dialogs.PremiumUpgradeDialog;
import com.pelneza.whealthkit.helpers.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class ChatActivity extends AppCompatActivity implements ChatCallback {

    private ListView chatList;
    private EditText chatText;
    private Button sendbtn;
    private ChatArrayAdapter chatArrayAdapter;
    private ImageView imvBack, imvInfo;
    /**
     * Header row of the dataset; its indices are shared by `selectedSymptoms` and by the columns
     * of every row in `diseases`.
     */
    private String[] symptoms;
    /**
     * Every dataset line split on '|', with the header row kept at index 0.
     */
    private List<String[]> diseases;
    private List<String> userSymptoms;
    private List<DiseaseItem> userDiseases;
    /**
     * Conversation state read by `addBotMessage`: 0 name, 1 age, 2 gender, 3 symptom entry, 4
     * symptoms listed, 20 unrecognised input; it starts at 0 by Java default.
     */
    private int step;
    private String strWelcome = "Hello! I'm an automatic symptom checker and will guide you through a simple interview, and you are? ";
    private String botMessage;
    /**
     * Parallel to `symptoms`: the checked state the selection dialog shows and edits.
     */
    private boolean[] selectedSymptoms;
    /**
     * Null until `querySkuDetailsAsync` answers; `payment` reads only index 0.
     */
    private List<SkuDetails> listSkuDetails;
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatList = findViewById(R.id.chatlist);
        chatText = findViewById(R.id.msgtyped);
        sendbtn = findViewById(R.id.send_btn);
        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's text is added to the chat before any matching, so it shows even when
                // no symptom is recognised.
                String strMessage = chatText.getText().toString();
                ChatMessage chatMessage = new ChatMessage(0, strMessage);
                chatArrayAdapter.add(chatMessage);
                if (step == 3) {
                    boolean foundRec = false;

                    for (int i = 0; i < symptoms.length; i++) {
                        String tmpSymptom = symptoms[i];
                        if (strMessage.toLowerCase().contains(tmpSymptom.toLowerCase())) {
                            boolean exist = false;
                            // Names already collected are skipped by case-insensitive comparison,
                            // so repeating a symptom adds it only once.
                            for (String userSymptom: userSymptoms) {
                                if (userSymptom.equalsIgnoreCase(tmpSymptom)) {
                                    exist = true;
                                }
                            }

                            if (!exist) {
                                userSymptoms.add(tmpSymptom);
                                selectedSymptoms[i] = true;
                            }
                            foundRec = true;
                        }
                    }
                    // Step 20 makes the reply below ask again and return to step 3, with nothing
                    // added.
                    if (!foundRec) {
                        step = 20;
                    }
                }
                addBotMessage();
            }
        });

        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imvInfo = findViewById(R.id.imvInfo);
        imvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumUpgradeDialog premiumUpgradeDialog = new PremiumUpgradeDialog(ChatActivity.this, (ChatCallback)ChatActivity.this);
                premiumUpgradeDialog.show();
            }
        });

        // The upgrade icon is hidden when the premium flag is already stored.
        if (Utils.getPremium(this)) {
            imvInfo.setVisibility(View.GONE);
        }

        // The click handler indexes `symptoms` and `selectedSymptoms`, so both must exist before
        // any message is sent; `readDataset` opens the same resource again on its own.
        getSymptoms();

        readDataset();

        userSymptoms = new ArrayList<>();
        userDiseases = new ArrayList<>();

        // The adapter is given this activity as its `ChatCallback`.
        chatArrayAdapter = new ChatArrayAdapter(this, new ArrayList<ChatMessage>(), chatList, this);
        chatList.setAdapter(chatArrayAdapter);
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        // After 2000 ms the placeholder is replaced by the welcome; `step` stays 0, so the first
        // reply is taken as the name.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run(){
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, strWelcome);
                chatArrayAdapter.add(chatMessage);
                chatArrayAdapter.notifyDataSetChanged();
                chatList.setSelection(chatArrayAdapter.getCount() - 1);
            }
        }, 2000);

        startBilling();
    }

    /**
     * Chooses the reply for the current step and advances `step`, so on entry `step` names the
     * question just answered; e.g. at 0 the typed text "Ann" yields "How old are you, Ann?" and
     * step becomes 1.
     */
    private void addBotMessage() {
        switch (step) {
            case 0:
                // The name must be read here, before `chatText` is cleared after the switch.
                botMessage = "How old are you, " + chatText.getText().toString() + "?";
                step = 1;
                break;

            case 1:
                botMessage = "Are you male or female?";
                // Input stays off for the gender question; `genderSelectionCallback` turns it back
                // on and calls this method again at step 2.
                chatText.setEnabled(false);
                sendbtn.setEnabled(false);

                step = 2;
                break;

            case 2:
                botMessage = "What concerns you most about your health? Please describe some symptoms.";
                step = 3;
                break;

            case 3:
                botMessage = "Your symptoms are: " + TextUtils.join(", ", userSymptoms);
                // Input is off after the symptom list; `addMoreCallback` turns it on and, at step
                // 4, asks for more and goes back to step 3.
                chatText.setEnabled(false);
                sendbtn.setEnabled(false);

                step = 4;
                break;

            case 4:
                botMessage = "What else would you like to report?";

                step = 3;
                break;

            case 20:
                botMessage = "I don't think your input relating to medical symptoms! Please enter again!";

                step = 3;
                break;

            // Any step value not listed keeps `step` unchanged, so the same message repeats.
            default:
                botMessage = "System is not available at the moment. Please try again later!";
        }

        // Cleared only after the switch, because case 0 reads the text.
        chatText.setText("");
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        chatList.setSelection(chatArrayAdapter.getCount() - 1);
        // The reply is taken now, as a second message may set botMessage before this one shows.
        String reply = botMessage;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run(){
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, reply);
                chatArrayAdapter.add(chatMessage);
                chatArrayAdapter.notifyDataSetChanged();
                chatList.setSelection(chatArrayAdapter.getCount() - 1);
            }
        }, 2000);
    }

    /**
     * Reads only the header line of the resource into `symptoms` and sizes `selectedSymptoms` to
     * match.
     */
    private void getSymptoms() {
        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("dataset",
                "raw", getPackageName()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String line = reader.readLine();
            // The resource needs at least one line, since the next statement reads
            // `symptoms.length`.
            if (line != null) {
                symptoms = line.split("\\|");
            }

            selectedSymptoms = new boolean[symptoms.length];

            inputStream.close();
            reader.close();
        } catch (IOException e) {
        }
    }

    /**
     * Keeps every line, header included, which is why `symptomsSubmit` starts its row loop at 1.
     */
    private void readDataset() {
        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("dataset",
                "raw", getPackageName()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        diseases = new ArrayList<>();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] strLine = line.split("\\|");
                diseases.add(strLine);
            }
            inputStream.close();
            reader.close();
        } catch (IOException e) {
        }
    }

    /**
     * Orders items by `getNumber` in descending order by comparing o2 to o1; counts 1, 3, 2 sort
     * as 3, 2, 1.
     */
    public class DiseaseItemComparator implements Comparator<DiseaseItem> {
        @Override
        public int compare(DiseaseItem o1, DiseaseItem o2) {
            return Integer.valueOf(o2.getNumber()).compareTo(o1.getNumber());
        }
    }

    /**
     * Maps a match count to a band plus a random offset of 0 to 4: four or more gives 80–84, three
     * gives 60–64, two gives 20–24, anything else 10–14.
     */
    private int genPercentage(int number) {
        int percentage = 0;
        if (number >= 4) {
            percentage = new Random().nextInt(5) + 80;
        } else if (number == 3) {
            percentage = new Random().nextInt(5) + 60;
        } else if (number == 2) {
            percentage = new Random().nextInt(5) + 20;
        } else {
            percentage = new Random().nextInt(5) + 10;
        }
        return percentage;
    }

    @Override
    public void genderSelectionCallback(String gender) {
        addBotMessage();
        chatText.setEnabled(true);
        sendbtn.setEnabled(true);
    }

    @Override
    public void addMoreCallback() {
        addBotMessage();
        chatText.setEnabled(true);
        sendbtn.setEnabled(true);
    }

    @Override
    public void viewSymptoms() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the dialog opens.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getApplicationWindowToken(),0);

        // Rebuilds `selectedSymptoms` from `userSymptoms`, so the dialog opens with the current
        // picks checked, including ones matched from typed text.
        for (int i = 0; i < symptoms.length; i++) {
            String tmpSymptom = symptoms[i];
            boolean exist = false;
            for (String userSymptom: userSymptoms) {
                if (userSymptom.equalsIgnoreCase(tmpSymptom)) {
                    exist = true;
                }
            }

            if (exist) {
                selectedSymptoms[i] = true;
            } else {
                selectedSymptoms[i] = false;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select symptoms");
        builder.setCancelable(false);
        // The dialog toggles the shared array directly, so Cancel leaves its edits in
        // `selectedSymptoms` but not in `userSymptoms`.
        builder.setMultiChoiceItems(symptoms, selectedSymptoms, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                selectedSymptoms[i] = b;
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // OK replaces `userSymptoms` with the checked names in header order.
                userSymptoms = new ArrayList<>();
                for (int i = 0; i < selectedSymptoms.length; i++) {
                    if (selectedSymptoms[i]) {
                        userSymptoms.add(symptoms[i]);
                    }
                }

                // If nothing is checked, no message is added and `step` is left as it was.
                if (userSymptoms.size() > 0) {
                    ChatMessage chatMessage = new ChatMessage(0, TextUtils.join(", ", userSymptoms));
                    chatArrayAdapter.add(chatMessage);

                    // Forcing step 3 makes the reply list the symptoms and move to step 4.
                    step = 3;
                    addBotMessage();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * For each collected symptom, finds its header column, then adds to or counts up every disease
     * row with a 1 in that column.
     */
    @Override
    public void symptomsSubmit() {
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        chatList.setSelection(chatArrayAdapter.getCount() - 1);
        for (String symptom: userSymptoms) {
            // If no header name matches, the index stays 0.
            int symptomIndex = 0;
            for (int i = 0; i < symptoms.length; i++) {
                if (symptom.equalsIgnoreCase(symptoms[i])) {
                    symptomIndex = i;
                }
            }

            // Row 0 is the header, so disease rows start at index 1.
            for (int i = 1; i < diseases.size(); i++) {
                String[] disease = diseases.get(i);
                for (int j = 0; j < disease.length; j++) {
                    if (symptomIndex == j) {
                        // The cell is parsed as an integer, and a value of 1 means the row lists
                        // this symptom.
                        if (Integer.parseInt(disease[j]) == 1) {
                            // The last two columns of a row hold the title and the second
                            // `DiseaseItem` argument.
                            DiseaseItem diseaseItem = new DiseaseItem(disease[disease.length - 2], disease[disease.length - 1]);
                            boolean exist = false;
                            // A title already present gets `setNumber` and a percentage recomputed
                            // from `getNumber`; e.g. a disease matched by three of the user's
                            // symptoms ends in the 60–64 band.
                            for (DiseaseItem userDisease: userDiseases) {
                                if (userDisease.getTitle().equalsIgnoreCase(diseaseItem.getTitle())) {
                                    userDisease.setNumber();
                                    userDisease.setPercentage(genPercentage(userDisease.getNumber()));
                                    exist = true;
                                    break;
                                }
                            }

                            if (!exist) {
                                diseaseItem.setPercentage(genPercentage(diseaseItem.getNumber()));
                                userDiseases.add(diseaseItem);
                            }
                        }
                    }
                }
            }
        }

        // Sorting happens once all counts are final, so the highest count comes first.
        Collections.sort(userDiseases, new DiseaseItemComparator());

        // The results replace the placeholder after 2000 ms, and input is then turned off.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run(){
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, "You may be suffering from one of the following conditions:");
                chatArrayAdapter.setDiseaseItems(userDiseases);
                chatArrayAdapter.add(chatMessage);
                chatArrayAdapter.notifyDataSetChanged();
                chatList.setSelection(chatArrayAdapter.getCount() - 1);
                chatText.setEnabled(false);
                sendbtn.setEnabled(false);
            }
        }, 2000);
    }

    @Override
    public void restartChat() {
        step = 0;
        for (int i = 0; i < selectedSymptoms.length; i++) {
            selectedSymptoms[i] = false;
        }

        userSymptoms = new ArrayList<>();
        userDiseases = new ArrayList<>();

        chatArrayAdapter = new ChatArrayAdapter(this, new ArrayList<ChatMessage>(), chatList, this);
        chatList.setAdapter(chatArrayAdapter);
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run(){
                chatText.setEnabled(true);
                sendbtn.setEnabled(true);
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, strWelcome);
                chatArrayAdapter.add(chatMessage);
                chatArrayAdapter.notifyDataSetChanged();
                chatList.setSelection(chatArrayAdapter.getCount() - 1);
            }
        }, 2000);
    }

    @Override
    public void viewTreatments() {
        if (!Utils.getPremium(this)) {
            PremiumUpgradeDialog premiumUpgradeDialog = new PremiumUpgradeDialog(ChatActivity.this, (ChatCallback)ChatActivity.this);
            premiumUpgradeDialog.show();
        }
    }

    @Override
    public void payment() {
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showDialogMessage(this, "Please check your internet connection and try again.");
            return;
        }

        // `startBilling` connects asynchronously, so `listSkuDetails` is still null on this same
        // call and the message below shows; a later tap can go on once the query has answered.
        if (listSkuDetails == null) {
            startBilling();
        }

        // Both null and empty lists get the message, since the query callback stores whatever list
        // it receives.
        if (listSkuDetails == null || listSkuDetails != null && listSkuDetails.size() == 0) {
            Utils.showDialogMessage(this, "Please check your internet connection and try again.");
        } else {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(listSkuDetails.get(0))
                    .build();
            // The response code is ignored here; the outcome arrives through
            // `purchasesUpdatedListener`.
            billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode();
        }
    }

    /**
     * Builds a new client on each call, replacing the field, and loads the product list once setup
     * reports OK.
     */
    private void startBilling() {
        purchasesUpdatedListener = (billingResult, purchases) -> {
            int responseCode = billingResult.getResponseCode();
            // Only an OK result with a non-null list is handled; other codes are ignored.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        };

        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready; load the product list.
                    getProductList();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Queries a single in-app product ID; the result is stored whatever the response code.
     */
    private void getProductList() {
        List<String> skuList = new ArrayList<> ();
        skuList.add("premium_upgrade_2");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            listSkuDetails = skuDetailsList;
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Pending or unknown states return early, so only completed purchases are consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Consuming makes the one-time product purchasable again; the premium flag itself is kept
        // through `Utils`.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The flag is set once; a purchase made while already premium only shows a
                    // thank-you message.
                    if (!Utils.getPremium(ChatActivity.this)) {
                        Utils.setPremium(ChatActivity.this, true);
                        // The dialog and the list refresh are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showDialogMessage(ChatActivity.this, "Premium Upgrade successful. Thanks for your purchase.");
                                // Redraws the list once the premium flag has changed.
                                chatArrayAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showDialogMessage(ChatActivity.this, "Thanks for your support.");
                            }
                        });
                    }
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }
}
