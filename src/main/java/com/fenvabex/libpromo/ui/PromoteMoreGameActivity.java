/*
 * Shows the more-game page from the serialized data in the intent, one inflated row per entry.
 * Rows are built in the order pool A, pool B, pool C, then the videos. Each entry is stamped with
 * its group and position before its row is built, and the same data object goes out in the page-in
 * and page-out broadcasts. Opening a row clears its new flag once, tracks the click and opens the
 * entry's link.
 */
package com.fenvabex.libpromo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The more-game page: lists pools A, B, C and the videos of its "data" extra. Sends page-in 2000
 * when opened, page-out 2002 when closed and new-tag 2003 when an entry marked new is opened.
 */
public class PromoteMoreGameActivity extends BasePromoteActivity {

    private PromoteMoreGameData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra, the activity finishes before any layout or page-in broadcast, and data
        // stays null so onDestroy sends no page-out either.
        data = (PromoteMoreGameData) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_promote_more_game);
        findViewById(R.id.tv_more_game_close).setOnClickListener(v -> finish());
        ViewGroup list = findViewById(R.id.ll_more_game_list);
        // The order of these calls is the order the rows appear in the list.
        addEntries(list, "A", data.getaPoolData());
        addEntries(list, "B", data.getbPoolData());
        addEntries(list, "C", data.getcPoolData());
        addEntries(list, "V", data.getVidData());
        LocalBroadcastReceiverManager.getInstance().sendMessage(2000, data);
    }

    /**
     * A null pool adds nothing. The group and index are written into the entry objects themselves;
     * the index counts from 0 within a group, so the third B entry gets group "B" and index 2.
     */
    private void addEntries(ViewGroup list, String groupId, List<? extends MoreGameAppData> entries) {
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            MoreGameAppData entry = entries.get(i);
            entry.setGroupId(groupId);
            entry.setIndex(i);
            View item = LayoutInflater.from(this).inflate(R.layout.promote_item_more_game, list, false);
            TextView name = item.findViewById(R.id.tv_item_name);
            name.setText(entry.getAppName());
            // Only normal entries carry a description; for the others the description text is set
            // to null.
            String desc = entry instanceof MoreGameNormalAppData ? ((MoreGameNormalAppData) entry).getDesc() : null;
            ((TextView) item.findViewById(R.id.tv_item_desc)).setText(desc);
            // Video entries show their picture, all others their icon. An empty URL skips Picasso
            // and leaves the layout's default image.
            String image = entry instanceof MoreGameVideoAppData ? ((MoreGameVideoAppData) entry).getPic() : entry.getIcon();
            if (!TextUtils.isEmpty(image)) {
                Picasso.get().load(image).into((ImageView) item.findViewById(R.id.im_item_icon));
            }
            View newTag = item.findViewById(R.id.tv_item_new);
            newTag.setVisibility(entry.isIsNew() ? View.VISIBLE : View.GONE);
            // Both the row and its name open the same entry.
            View.OnClickListener open = v -> openEntry(entry, newTag);
            item.setOnClickListener(open);
            name.setOnClickListener(open);
            list.addView(item);
        }
    }

    private void openEntry(MoreGameAppData entry, View newTag) {
        // Because the flag is cleared on the shared entry, reopening the same entry during this
        // page sends the new-tag broadcast only once.
        if (entry.isIsNew()) {
            entry.setIsNew(false);
            newTag.setVisibility(View.GONE);
            LocalBroadcastReceiverManager.getInstance().sendMessage(2003, entry);
        }
        PromoteTracker.trackMoreGame().click(entry.getAppId()).start();
        PromoteUtils.openUrl(entry.getLink(), entry.getLinkType());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation bar is hidden again on every resume, not only when the page is created.
        PromoteUtils.hideWindowNavigationBar(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a page that sent page-in sends page-out.
        if (data != null) {
            LocalBroadcastReceiverManager.getInstance().sendMessage(2002, data);
        }
    }
}
