/*
 * Runs a scripted symptom-checker chat inside one fragment: a start screen is swapped for a chat
 * screen, and each send, dialog answer or row callback advances the integer step that
 * addBotMessage switches on. Symptom names come from the first line of the raw resource named
 * dataset, and every line of that resource, header included, is kept in diseases. The user's picks
 * are held both as the userSymptoms list and as the selectedSymptoms flags, which share the
 * header's indexing. symptomsSubmit counts matching rows into userDiseases and sorts them. Each
 * bot reply is shown by first adding a typing row, then replacing it two seconds later on the main
 * looper.
 */
package com.pelneza.whealthkit.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelneza.whealthkit.R;
import com.pelneza.whealthkit.chatbot.ChatArrayAdapter;
import com.pelneza.whealthkit.chatbot.ChatCallback;
import com.pelneza.whealthkit.chatbot.ChatMessage;
import com.pelneza.whealthkit.chatbot.DiseaseItem;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own ChatCallback: every ChatArrayAdapter built here is handed this fragment, and the
 * overridden methods below are what it can call back, some of them left empty.
 */
public class ChatFragment extends Fragment implements FragmentLifecycle, ChatCallback {
    /**
     * Kept from onCreateView so later screen swaps can inflate chat_view and fragment_chat against
     * the same parent.
     */
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private Button begin;

    /**
     * Shown as the first bot line; whatever the user sends back is read as their name by step 0 of
     * addBotMessage.
     */
    private String strWelcome = "Hello! I'm an automatic symptom checker and will guide you through a simple interview, and you are? ";
    /**
     * Read and advanced only through addBotMessage and the callbacks; it starts at 0 as an int
     * field default.
     */
    private int step;
    private String botMessage;
    private ImageView imvBack;
    private String[] symptoms; // all symptoms
    private List<String> userSymptoms; // symptoms reported by user
    private List<String[]> diseases;
    private List<DiseaseItem> userDiseases;
    /**
     * Same length and order as symptoms; index i is true when symptoms[i] is among the user's
     * picks.
     */
    private boolean[] selectedSymptoms; // selected symptoms

    private Button sendbtn;
    private ListView chatList;
    private EditText chatText;
    private ChatArrayAdapter chatArrayAdapter;
    /**
     * The fragment's own root; only its child is replaced when the screen switches, so the view
     * returned to the fragment never changes.
     */
    private ViewGroup placeholder;
    /**
     * Points at whichever content view is currently inside placeholder; view lookups and the
     * keyboard's window token go through it.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        placeholder = (ViewGroup) inflater.inflate(R.layout.fragment_chat, container, false);
        return placeholder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        root = view;
        begin = root.findViewById(R.id.begin);
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the header into symptoms and every line into diseases on each start,
                // which also resizes and clears selectedSymptoms.
                getSymptoms();
                readDataset();

                userSymptoms = new ArrayList<>();
                userDiseases = new ArrayList<>();

                // Must run before the adapter is built, because it assigns chatList from the newly
                // inflated chat_view; the adapter then gets that list and this fragment as its
                // callback.
                changeview();
                chatArrayAdapter = new ChatArrayAdapter(getContext(), new ArrayList<>(), chatList, ChatFragment.this);
                chatList.setAdapter(chatArrayAdapter);
                // The first argument is 1 for bot lines and 0 for the user's own lines throughout
                // this class.
                ChatMessage typing = new ChatMessage(1, "typing...");
                chatArrayAdapter.add(typing);
                chatArrayAdapter.notifyDataSetChanged();
                // The welcome replaces the typing row after 2000 ms, posted to the main looper,
                // the thread that may touch the views.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the typing row added above, wherever later rows have put it.
                        chatArrayAdapter.remove(typing);
                        chatArrayAdapter.notifyDataSetChanged();
                        ChatMessage chatMessage = new ChatMessage(1, strWelcome);
                        chatArrayAdapter.add(chatMessage);
                        chatArrayAdapter.notifyDataSetChanged();
                        // Selecting the last row scrolls the list to the newest message.
                        chatList.setSelection(chatArrayAdapter.getCount() - 1);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Inflates chat_view into placeholder and wires its send and back buttons; the fields it sets
     * here are what every later method writes to, so it must run before any of them.
     */
    public void changeview() {
        root = mInflater.inflate(R.layout.chat_view, mContainer, false);

        // remove previous view
        placeholder.removeAllViews();
        placeholder.addView(root);

        imvBack = root.findViewById(R.id.imvBack);
        chatList = root.findViewById(R.id.chatlist);
        chatText = root.findViewById(R.id.msgtyped);
        sendbtn = root.findViewById(R.id.send_btn);

        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text stays in chatText here; addBotMessage reads it for step 0 and clears it
                // only afterwards.
                String keyword = chatText.getText().toString();
                ChatMessage chatMessage = new ChatMessage(0, keyword);
                chatArrayAdapter.add(chatMessage);

                // user inputs symptom keywords
                if (step == 3) {
                    boolean matchSymptom = false;
                    for (int i = 0; i < symptoms.length; i++) {
                        String symptom = symptoms[i];
                        // Matching is by case-insensitive substring of the whole input, so one
                        // message can match several symptoms: with symptoms fever and cough,
                        // "Fever and a cough" adds both, in header order.
                        if (keyword.toLowerCase().contains(symptom.toLowerCase())) {
                            matchSymptom = true;

                            // check whether this symptom was added to user list
                            boolean chkAdd = false;
                            for (String item : userSymptoms) {
                                if (item.equalsIgnoreCase(symptom)) {
                                    chkAdd = true;
                                }
                            }
                            // Skips names already reported, so repeating a symptom across messages
                            // leaves a single entry.
                            if (!chkAdd) {
                                userSymptoms.add(symptom);
                                selectedSymptoms[i] = true;
                            }
                        }
                    }
                    // not match any symptoms
                    if (!matchSymptom) {
                        // Routes addBotMessage to the retry prompt, which sets step back to 3.
                        step = 20;
                    }
                }

                // With step 3 and at least one match, this lists the symptoms and moves to step 4.
                addBotMessage();
            }
        });
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back restores the start screen; its begin button repeats the start sequence and
                // also resets step to 0, so a new interview begins with the name question.
                root = mInflater.inflate(R.layout.fragment_chat, mContainer, false);

                // remove previous view
                placeholder.removeAllViews();
                placeholder.addView(root);

                begin = root.findViewById(R.id.begin);
                begin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSymptoms();
                        readDataset();

                        userSymptoms = new ArrayList<>();
                        userDiseases = new ArrayList<>();

                        step = 0;

                        changeview();
                        chatArrayAdapter = new ChatArrayAdapter(getContext(), new ArrayList<>(), chatList, ChatFragment.this);
                        chatList.setAdapter(chatArrayAdapter);
                        ChatMessage typing = new ChatMessage(1, "typing...");
                        chatArrayAdapter.add(typing);
                        chatArrayAdapter.notifyDataSetChanged();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatArrayAdapter.remove(typing);
                                chatArrayAdapter.notifyDataSetChanged();
                                ChatMessage chatMessage = new ChatMessage(1, strWelcome);
                                chatArrayAdapter.add(chatMessage);
                                chatArrayAdapter.notifyDataSetChanged();
                                chatList.setSelection(chatArrayAdapter.getCount() - 1);
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    // step 0: user gave name, ask age
    // step 1: ask gender
    // step 2: ask symptoms
    // step 3: show reported symptoms
    // step 4: ask further diagnostics
    // step 20: incorrect data
    private void addBotMessage() {
        // Each case picks a reply and the next step; cases 1 and 3 disable typing because the next
        // move comes from genderSelectionCallback or addMoreCallback, which call back into this
        // method and re-enable input. A step outside these cases keeps its value and gets the
        // unavailable message.
        switch (step) {
            case 0:
                // chatText still holds the sent name here, since clearing happens after the
                // switch.
                botMessage = "How old are you, " + chatText.getText().toString() + "?";
                step = 1;
                break;
            case 1:
                botMessage = "Are you male or female?";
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
            default:
                botMessage = "System is not available at the moment. Please try again later!";
                break;
        }

        // Every reply, whatever the step, goes through the same typing row and 2 s replacement.
        chatText.setText("");
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        chatList.setSelection(chatArrayAdapter.getCount() - 1);

        // The reply is taken now, so a second addBotMessage within 2 s keeps this one's text.
        String reply = botMessage;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, reply);
                chatArrayAdapter.add(chatMessage);
                chatArrayAdapter.notifyDataSetChanged();
                chatList.setSelection(chatArrayAdapter.getCount() - 1);
            }
        }, 2000);
    }

    // read symptom names from the dataset
    private void getSymptoms() {
        // The resource id is looked up by name at run time; split takes a regular expression, so
        // the pipe is escaped.
        InputStream is = getResources().openRawResource(getResources().getIdentifier("dataset", "raw", getContext().getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;

        try {
            line = in.readLine(); // first line contains symptoms
            if (line != null) {
                symptoms = line.split("\\|");
            }

            // Resized on every load, which also clears every flag.
            selectedSymptoms = new boolean[symptoms.length];

            is.close();
            in.close();
        } catch (IOException e) {
        }
    }

    // read all dataset rows
    private void readDataset() {
        InputStream is = getResources().openRawResource(getResources().getIdentifier("dataset", "raw", getContext().getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;
        // Replaced on every call; the header line lands at index 0, which symptomsSubmit skips.
        diseases = new ArrayList<>();

        try {
            while ((line = in.readLine()) != null) {
                String[] array = line.split("\\|");
                diseases.add(array);
            }
            is.close();
            in.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void onPauseFragment() {

    }

    @Override
    public void onResumeFragment() {

    }

    @Override
    public void genderSelectionCallback(String gender) {
        // The gender value is not used; the call only moves from step 2 to the symptom question
        // and re-enables typing.
        addBotMessage();
        chatText.setEnabled(true);
        sendbtn.setEnabled(true);
    }

    @Override
    public void payment() {

    }

    @Override
    public void viewSymptoms() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the checklist dialog opens.
        imm.hideSoftInputFromWindow(root.getApplicationWindowToken(), 0);

        // mark selected symptoms
        for (int i = 0; i < symptoms.length; i++) {
            boolean match = false;
            String item = symptoms[i];
            for (String s : userSymptoms) {
                if (s.equalsIgnoreCase(item)) {
                    match = true;
                }
            }
            if (match) {
                selectedSymptoms[i] = true;
            } else {
                selectedSymptoms[i] = false;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select symptoms");
        // Not cancelable, so only OK or Cancel closes the dialog.
        builder.setCancelable(false);
        // The dialog is given selectedSymptoms itself, and each toggle is also written back to it,
        // so OK reads the current checks.
        builder.setMultiChoiceItems(symptoms, selectedSymptoms, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedSymptoms[which] = isChecked;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rebuilt in header order; if nothing is checked the list becomes empty, no
                // message is added and step is left unchanged.
                userSymptoms = new ArrayList<>();
                for (int j = 0; j < selectedSymptoms.length; j++) {
                    if (selectedSymptoms[j]) {
                        userSymptoms.add(symptoms[j]);
                    }
                }

                if (userSymptoms.size() > 0) {
                    ChatMessage chatMessage = new ChatMessage(0, TextUtils.join(", ", userSymptoms));
                    chatArrayAdapter.add(chatMessage);

                    // Forces the list reply of step 3, which then moves to step 4.
                    step = 3;
                    addBotMessage();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void viewTreatments() {

    }

    @Override
    public void addMoreCallback() {
        // Moves from step 4 to the "what else" prompt, back at step 3, and lets the user type
        // again.
        addBotMessage();
        chatText.setEnabled(true);
        sendbtn.setEnabled(true);
    }

    @Override
    public void symptomsSubmit() {
        // Scores diseases synchronously, then shows the result after the usual 2 s typing delay
        // and disables input.
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();
        chatList.setSelection(chatArrayAdapter.getCount() - 1);

        // start diagnosing
        for (String symptom : userSymptoms) {
            // A name found nowhere in the header keeps index 0; if the header repeats a name, the
            // last match wins.
            int symptomIndex = 0;
            for (int j = 0; j < symptoms.length; j++) {
                if (symptom.equalsIgnoreCase(symptoms[j])) {
                    symptomIndex = j;
                }
            }

            // Starts at 1 to skip the header row that readDataset keeps at index 0.
            for (int k = 1; k < diseases.size(); k++) {
                String[] item = diseases.get(k);
                for (int m = 0; m < item.length; m++) {
                    // The && runs parseInt only on the symptom's own column. Example: symptomIndex
                    // 2 and row "0|0|1|X|Y": item[2] is "1", so a DiseaseItem is built from "X"
                    // and "Y", the last two columns.
                    if ((symptomIndex == m) && (Integer.parseInt(item[m]) == 1)) {
                        DiseaseItem diseaseItem = new DiseaseItem(item[item.length - 2], item[item.length - 1]);

                        // check whether this disease was added to user list
                        boolean chkAdd = false;
                        // Titles compare ignoring case; a title already present gets setNumber
                        // called on it instead of a second entry.
                        for (DiseaseItem data : userDiseases) {
                            if (data.getTitle().equalsIgnoreCase(diseaseItem.getTitle())) {
                                chkAdd = true;

                                data.setNumber();
                            }
                        }
                        if (!chkAdd) {
                            userDiseases.add(diseaseItem);
                        }
                    }
                }
            }
        }

        // order userDiseases
        Collections.sort(userDiseases, new DiseaseItemComparator());

        // Collections.sort is stable, so diseases with equal getNumber keep the order in which
        // they were first found.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                chatArrayAdapter.remove(typing);
                chatArrayAdapter.notifyDataSetChanged();
                ChatMessage chatMessage = new ChatMessage(1, "You may be suffering from one of the following conditions:");
                // userDiseases is reset only by the begin handlers and restartChat, so calls in
                // between add onto the same entries.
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
        // Resets the conversation without re-reading the dataset: symptoms and diseases stay as
        // loaded, and a fresh adapter replaces the old rows on the same chatList.
        step = 0;
        for (int i = 0; i < selectedSymptoms.length; i++) {
            selectedSymptoms[i] = false;
        }
        userSymptoms = new ArrayList<>();
        userDiseases = new ArrayList<>();

        chatArrayAdapter = new ChatArrayAdapter(getContext(), new ArrayList<>(), chatList, ChatFragment.this);
        chatList.setAdapter(chatArrayAdapter);
        ChatMessage typing = new ChatMessage(1, "typing...");
        chatArrayAdapter.add(typing);
        chatArrayAdapter.notifyDataSetChanged();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Typing is enabled again only once the welcome appears.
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

    // sort by number
    public class DiseaseItemComparator implements Comparator<DiseaseItem> {

        @Override
        public int compare(DiseaseItem o1, DiseaseItem o2) {
            // The arguments are swapped to sort descending: for o1 with 1 and o2 with 3 the result
            // is positive, so the item with 3 comes first.
            return Integer.valueOf(o2.getNumber()).compareTo(o1.getNumber());
        }
    }
}
