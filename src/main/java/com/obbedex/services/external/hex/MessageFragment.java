/*
 * Lists the current user's messages in a fixed-size dialog, four to a page. The list, the 1-based
 * page, noMoreData and loading are shared by the buttons, the adapter and loadMessages. On
 * creation, a cached list for the user is shown at once, and only newer messages are fetched
 * (direction 1) from its first id. Without a cache, everything is fetched with id 0. The next
 * button fetches older messages (direction 2) from the last id. Every successful fetch merges into
 * messages, saves to AccountManager and ends in refreshPageState, whose notifyDataSetChanged makes
 * the adapter read the current page.
 */
package com.obbedex.services.external.hex;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.MessageListResponse.MessageItem;
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;


/**
 * Paged message list with four items per page, cached per uid in AccountManager. Back presses are
 * always consumed.
 */
public class MessageFragment extends BaseFragment implements FragmentBackHandler {

  private View progressView;
  private View errorView;
  private View emptyView;
  private View contentView;
  private MessageAdapter adapter;
  private TextView pageIndicator;
  private View prevButton;
  private View nextButton;
  private MessageList messageData;
  private ArrayList<MessageItem> messages = new ArrayList<>();
  private int page = 1;
  /**
   * Set once an older-messages fetch returns nothing. Nothing here resets it.
   */
  private boolean noMoreData = false;
  /**
   * While true, loadMessages ignores further calls, so at most one fetch is in flight.
   */
  private boolean loading = false;

  public static MessageFragment newInstance() {
    return new MessageFragment();
  }

  @Override
  public boolean onBackPressed() {
    back();
    return true;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    int width = getResources().getDimensionPixelOffset(
        ResourceIds.getResourceId("dimen",
            "mumu_sdk_uc_dialog_width")
    );
    int height = getResources().getDimensionPixelOffset(
        ResourceIds.getResourceId("dimen",
            "mumu_sdk_uc_dialog_height")
    );
    resizeFragmentContainer(width, height);
    View root = inflater.inflate(ResourceIds.getResourceId("layout",
        "mumu_sdk_uc_message")
        , container, false);
    TitleBarView title = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_feedback_title_bar_view")
    );
    title.setCloseClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        close();
      }
    });
    title.showBackTitle(new View.OnClickListener() {
      @Override public void onClick(View v) {
        back();
      }
    }, getString(ResourceIds.getResourceId("string",
        "mumu_sdk_user_center_message_title")));
    progressView = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_uc_message_progress")
    );
    errorView = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_uc_message_refresh_layout")
    );
    View refreshButton =
        errorView.findViewById(
            ResourceIds.getResourceId("id",
                "mumu_sdk_uc_message_refresh")
        );
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Retries the same full initial load that failed.
        loadMessages(0, 1);
      }
    });
    emptyView = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_uc_message_empty_layout")
    );
    contentView = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_uc_message_layout")
    );
    ListView list = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_uc_message_list")
    );
    adapter = new MessageAdapter();
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // adapter.getItem offsets the position by the current page, so this is the id of the
        // tapped message.
        String url = ApiClient.getInstance().getMessageUrl(adapter.getItem(position).getId());
        entry(WebFragmentFactory.createFragment(url), true);

        // mark an unread message as read
        if (adapter.getItem(position).getRedot()
            == 2) {
          adapter.getItem(position).setRedot(1);
          AccountManager.getInstance().saveMessageList(messageData);
        }
      }
    });
    pageIndicator =
        (TextView) root.findViewById(
            ResourceIds.getResourceId("id",
                "mumu_sdk_message_indicator_number")
        );
    pageIndicator.setText(String.valueOf(page));
    prevButton = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_message_indicator_pre")
    );
    prevButton.setEnabled(false);
    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The button is disabled on page 1, so this cannot take page below 1.
        page--;
        refreshPageState();
      }
    });
    nextButton = root.findViewById(
        ResourceIds.getResourceId("id",
            "mumu_sdk_message_indicator_next")
    );
    nextButton.setEnabled(false);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        page++;

        // load older messages when the next page is not fully cached
        if (page * 4 >= messages.size() & !noMoreData) {
          loadMessages(messages.get(messages.size() - 1).getId(), 2);
        }
        // pages is the ceiling of size / 4. The fetch above is asynchronous, so the clamp uses the
        // current cache. With 8 messages, going to page 3 clamps back to 2 until the older
        // messages arrive and next is pressed again. The outer max keeps page at 1 when the list
        // is empty.
        int pages = messages.size() / 4 +
            (messages.size() % 4 > 0 ? 1 : 0);
        page = Math.max(1, Math.min(page, pages));
        refreshPageState();
      }
    });
    // The cache is looked up under the current user id, and loads store under the same id.
    MessageList so = AccountManager.getInstance()
        .getMessageList(AccountManager.getInstance().getCurrentUserId());
    if (so != null && so.getItems() != null && so.getItems().size() > 0) {
      messages = so.getItems();
      refreshPageState();
      loadMessages(messages.get(0).getId(), 1);
    } else {
      loadMessages(0, 1);
    }
    StatisticsTracker.trackPage("消息");
    return root;
  }

  private void refreshPageState() {
    contentView.setVisibility(View.VISIBLE);
    pageIndicator.setText(String.valueOf(page));
    prevButton.setEnabled(page != 1);
    // && binds tighter than ||. Next is enabled when cached messages lie beyond this page, or when
    // more may exist on the server and no fetch is running.
    nextButton.setEnabled(page * 4 < messages.size() || !noMoreData && !loading);
    adapter.notifyDataSetChanged();
  }

  private void loadMessages(final int id, final int direction) {
    if (!loading) {
      loading = true;
      ApiClient.getInstance().fetchMessages(id, direction
          , new ApiCallback<MessageListResponse>(getActivity()) {
            @Override public void onSuccess(MessageListResponse response) {
              loading = false;
              progressView.setVisibility(View.GONE);
              // An empty first full load shows the empty view and saves no cache.
              if (id == 0 && direction == 1 && (response.getItems() == null || response.getItems().size() <= 0)) {
                emptyView.setVisibility(View.VISIBLE);
              } else {
                MessageList msgs = MessageList.convert(response);
                msgs.setUid(AccountManager.getInstance().getCurrentUserId());
                ArrayList<MessageItem> items = msgs.getItems();
                if (items == null) {
                  items = new ArrayList<>();
                  msgs.setItems(items);
                }

                switch (direction) {
                  case 1:
                    // newer messages go in front of the cached ones unless the server asks for a flush
                    if (response.getFlush() != 1) {
                      items.addAll(messages);
                    }
                    messages = items;
                    break;
                  case 2:
                    // Older messages are appended at the end, and an empty reply stops further
                    // older fetches.
                    if (items.size() <= 0) {
                      noMoreData = true;
                    } else {
                      messages.addAll(items);
                    }
                    // msgs gets the whole merged list, so the saved cache holds every message, not
                    // just this reply.
                    msgs.setItems(messages);
                    break;
                }
                messageData = msgs;
                AccountManager.getInstance().saveMessageList(messageData);
                refreshPageState();
              }
            }
            @Override public void onError(int code, String message) {
              loading = false;
              progressView.setVisibility(View.GONE);
              // Only the initial full load shows the retry view. Later failures keep the current
              // content and re-enable the buttons.
              if (id == 0 && direction == 1) {
                errorView.setVisibility(View.VISIBLE);
              } else {
                refreshPageState();
              }
            }
        });
    }
  }

  private class MessageAdapter extends BaseAdapter {
    private SimpleDateFormat dateFormat;
    private ShapeDrawable redDotDrawable = new ShapeDrawable();

    MessageAdapter() {
      dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
      redDotDrawable.setShape(new OvalShape());
      redDotDrawable.getPaint().setColor(
          getResources().getColor(
              ResourceIds.getResourceId("color",
                  "mumu_sdk_global_scarlet")));
      int size = getResources().getDimensionPixelSize(
          ResourceIds.getResourceId("dimen",
              "mumu_sdk_uc_message_redot")
      );
      // The dot is size wide and centred vertically on the text baseline offset of zero.
      redDotDrawable.setBounds(0, -size / 2, size, size / 2);
    }

    @Override
    public int getCount() {
      // Full pages show 4 rows; the last page shows the remainder. For example, with 10 messages
      // on page 3, 12 > 10, so 10 - 8 = 2 rows.
      return (page * 4) <= messages.size() ? 4 :
          messages.size() - (page - 1) * 4;
    }

    @Override
    public MessageItem getItem(int container) {
      return messages.get((page - 1) * 4 + container);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0, so callers must not rely on item ids.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(
            getActivity());
        convertView = inflater.inflate(
            ResourceIds.getResourceId("layout",
                "mumu_sdk_uc_message_item")
            , parent, false);
      }
      MessageItem item = getItem(position);
      TextView type = convertView.findViewById(
          ResourceIds.getResourceId("id",
              "mumu_sdk_uc_message_type")
      );
      // A msgType of 1 shows the system label, and any other value shows the user label, both as
      // string resource ids.
      type.setText(item.getMsgType() == 1 ?
          ResourceIds.getResourceId("string",
              "mumu_sdk_user_center_message_sys") :
          ResourceIds.getResourceId("string",
              "mumu_sdk_user_center_message_user")
      );
      TextView title = convertView.findViewById(
          ResourceIds.getResourceId("id",
              "mumu_sdk_uc_message_title")
      );
      title.setText(item.getTitle());
      title.setCompoundDrawablePadding(
          getResources().getDimensionPixelOffset(
              ResourceIds.getResourceId("dimen",
                  "mumu_sdk_uc_message_redot_margin")
          )
      );
      if (item.getRedot() == 2) {
        title.setCompoundDrawables(null, null, redDotDrawable, null);
      } else {
        title.setCompoundDrawables(null, null, null, null);
      }
      TextView date = convertView.findViewById(
          ResourceIds.getResourceId("id",
              "mumu_sdk_uc_message_dat")
      );
      // The created time is in seconds. Multiplying by 1000L gives milliseconds as a long.
      date.setText(dateFormat.format(new Date(
              item.getCreatedTime() * 1000L
      )));
      return convertView;
    }
  }
}
