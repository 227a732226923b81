/*
 * Backs a list of apps in which each row shows the name and icon of an AppList item. Tapping a row
 * hands that app's package name to KillerService and then launches the app. Rows are recycled
 * through an AppsViewHolder stored as the view's tag, so findViewById runs only when a row is
 * first inflated. The click listener is rebuilt on every getView call so that it captures the
 * current position, and the last tapped package is kept in mApkPackage.
 */
package corp.octa.ramcleaner.Adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import corp.octa.ramcleaner.Background.KillerService;
import corp.octa.ramcleaner.R;
import corp.octa.ramcleaner.Util.AppList;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    private String mApkPackage;
    private LayoutInflater layoutInflater;
    private List<AppList> mListStorage;
    /**
     * Both callbacks do nothing; the object exists only so that bindService has a connection to
     * bind with.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public static class AppsViewHolder {
        private ImageView mAppIcon;
        private TextView mAppName;
        private LinearLayout mLinearLayoutContainer;
    }

    public AppAdapter(Context context, List<AppList> list) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListStorage = list;
    }

    public int getCount() {
        return this.mListStorage.size();
    }

    /**
     * Returns the position itself rather than the AppList entry, so callers that want the app must
     * index the list they passed in.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        AppsViewHolder appsViewHolder;
        if (view == null) {
            appsViewHolder = new AppsViewHolder();
            // The parent is passed for layout params, but the row is not attached, because the
            // ListView attaches rows itself.
            view = this.layoutInflater.inflate(R.layout.list_layout, viewGroup, false);
            appsViewHolder.mLinearLayoutContainer = view.findViewById(R.id.mLinearLayoutContainer);
            appsViewHolder.mAppName = view.findViewById(R.id.appTextViewName);
            appsViewHolder.mAppIcon = view.findViewById(R.id.appIconImageView);
            view.setTag(appsViewHolder);
        } else {
            appsViewHolder = (AppsViewHolder) view.getTag();
        }
        appsViewHolder.mAppName.setText(this.mListStorage.get(position).getName());
        appsViewHolder.mAppIcon.setImageDrawable(this.mListStorage.get(position).getIcon());
        appsViewHolder.mLinearLayoutContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This is null when the package has no launchable activity; the service is still
                // started below, and only the launch is skipped.
                Intent launchIntentForPackage = view.getContext().getPackageManager().getLaunchIntentForPackage(AppAdapter.this.mListStorage.get(position).getAdrress());
                AppAdapter.this.mApkPackage = AppAdapter.this.mListStorage.get(position).getAdrress();
                // The same intent, with NAMEAPK, starts and binds the service, so each pick
                // reaches it even when the service is already bound.
                Intent intent = new Intent(view.getContext(), KillerService.class);
                // With no package address, neither startService nor bindService is called.
                if (AppAdapter.this.mApkPackage != null) {
                    intent.putExtra("NAMEAPK", AppAdapter.this.mApkPackage);
                    view.getContext().startService(intent);
                    view.getContext().bindService(intent, AppAdapter.this.mServiceConnection, Context.BIND_AUTO_CREATE);
                }
                if (launchIntentForPackage != null) {
                    view.getContext().startActivity(launchIntentForPackage);
                }
            }
        });
        return view;
    }
}
