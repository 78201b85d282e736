/*
 * Feeds a ListView of chat rows, using one layout for the user's messages (type 0) and one for the
 * bot's. On each bind, a bot row shows its answer panels by comparing its text with three fixed
 * strings. The diagnosis panel lists whatever setDiseaseItems last supplied. Button listeners are
 * attached once, when a bot row is inflated, and forward to the ChatCallback. Buttons are enabled
 * only on the last row, so an earlier question cannot be answered again.
 */
package com.pelneza.whealthkit.chatbot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneza.whealthkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's and the bot's chat rows. Under the bot's questions it shows the answers, read
 * from the question's text; only the answers under the latest row can be pressed.
 */
public class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {
    /**
     * Must match the bot's message exactly; equals is used, so any other wording or extra text
     * hides the gender buttons.
     */
    private static final String GENDER_QUESTION = "Are you male or female?";
    /**
     * Matched with startsWith, so a message such as "Your symptoms are: cough, fever" still shows
     * the symptom buttons.
     */
    private static final String SYMPTOMS_RESTATED = "Your symptoms are:";
    private static final String DIAGNOSIS = "You may be suffering from one of the following conditions:";

    public ListView chatList;
    private ChatCallback callback;
    /**
     * Starts empty, so a diagnosis row bound before setDiseaseItems is called lists no conditions.
     */
    private List<DiseaseItem> diseaseItems = new ArrayList<>();

    public ChatArrayAdapter(Context context, List<ChatMessage> messages, ListView chatList, ChatCallback callback) {
        super(context, 0, messages);
        this.chatList = chatList;
        this.callback = callback;
    }

    /**
     * Does not notify or rebind. Only diagnosis rows bound after this call get the new list.
     */
    public void setDiseaseItems(List<DiseaseItem> diseaseItems) {
        this.diseaseItems = diseaseItems;
    }

    /**
     * Two types, matching message types 0 and 1. getItemViewType returns the type directly, so any
     * other value would be out of range for the ListView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The ListView recycles views only within a type, so getView can reuse convertView without
        // checking which layout it is.
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getItem(position);
        // Type 0 is the user's row; every other type falls through to the bot layout.
        if (chatMessage.getType() == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_user_row, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.msgr)).setText(chatMessage.getText());
            return convertView;
        }

        if (convertView == null) {
            // Listeners are attached only here. Recycled bot rows keep them, and they do not
            // depend on the position.
            convertView = inflateBotRow(parent);
        }
        String text = chatMessage.getText();
        ((TextView) convertView.findViewById(R.id.msgr)).setText(text);

        View genderAnswers = convertView.findViewById(R.id.genderAnswers);
        View symptomAnswers = convertView.findViewById(R.id.symptomAnswers);
        View diagnosis = convertView.findViewById(R.id.diagnosis);
        // Each panel is set on every bind because a recycled row may still show another message's
        // panels.
        genderAnswers.setVisibility(text.equals(GENDER_QUESTION) ? View.VISIBLE : View.GONE);
        symptomAnswers.setVisibility(text.startsWith(SYMPTOMS_RESTATED) ? View.VISIBLE : View.GONE);
        if (text.equals(DIAGNOSIS)) {
            diagnosis.setVisibility(View.VISIBLE);
            RecyclerView rvDiseases = convertView.findViewById(R.id.rvDiseases);
            // A new adapter is built on each bind over the list current at that moment.
            rvDiseases.setAdapter(new MyAdapter(diseaseItems));
        } else {
            diagnosis.setVisibility(View.GONE);
        }

        // With five messages, only position 4 is enabled. When a message is added and the list
        // redraws, the old last row is rebound with its buttons disabled.
        boolean latest = position == getCount() - 1;
        // All seven buttons are switched together, whether or not their panel is visible.
        int[] answerIds = {R.id.btnMale, R.id.btnFemale, R.id.btnViewSymptoms, R.id.btnAddMore,
                R.id.btnSubmit, R.id.btnViewTreatments, R.id.btnRestart};
        for (int id : answerIds) {
            convertView.findViewById(id).setEnabled(latest);
        }
        return convertView;
    }

    private View inflateBotRow(ViewGroup parent) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.chat_bot_row, parent, false);
        RecyclerView rvDiseases = row.findViewById(R.id.rvDiseases);
        // The list measures its rows unbounded but hints its own height: lay out every condition,
        // not only those that fit in that hint.
        rvDiseases.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public int getHeight() {
                return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
            }
        });

        // The literals "male" and "female" are what the callback receives.
        row.findViewById(R.id.btnMale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.genderSelectionCallback("male");
            }
        });
        row.findViewById(R.id.btnFemale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.genderSelectionCallback("female");
            }
        });
        row.findViewById(R.id.btnViewSymptoms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.viewSymptoms();
            }
        });
        row.findViewById(R.id.btnAddMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.addMoreCallback();
            }
        });
        row.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.symptomsSubmit();
            }
        });
        row.findViewById(R.id.btnViewTreatments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.viewTreatments();
            }
        });
        row.findViewById(R.id.btnRestart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.restartChat();
            }
        });
        return row;
    }
}
