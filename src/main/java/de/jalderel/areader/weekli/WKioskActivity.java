/*
 * Shows a full-screen brochure kiosk in a WebView for the region tied to the currently selected
 * navigation kiosk. onCreate first asks getSelectedRegion for the user's chosen region of that
 * kiosk. If there is one, its titles give the title; otherwise getSelectedKioskTitle supplies the
 * kiosk's first title. That title is looked up in the resource title array to get a region code,
 * which is passed to WISBrochureService along with a query string built from resources.
 */
package de.jalderel.areader.weekli;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.UserConfig;

import de.jalderel.areader.R;
import de.weekli.weekliwebwidgets.services.WISBrochureService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WKioskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar returns null when the theme has no action bar, so it is checked
        // before hiding.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_wkiosk);

        WebView wvKiosk = findViewById(R.id.wvKiosk);

        String providerLogo = "&targetBlank=true&showTitle=true&providerLogo=true&providerLogoPosition=999";
        String queryString = "slot=" + getResources().getString(R.string.weekli_slot) + "&key=" + getResources().getString(R.string.weekli_key) + "&config=" + getResources().getString(R.string.weekli_config) + providerLogo;
        WISBrochureService wisBrochureService = WISBrochureService.getInstance();
        String[] readerRegions = getResources().getStringArray(R.array.weekli_region_titles);
        String[] weekliRegions = getResources().getStringArray(R.array.weekli_region_codes);
        String selectedWeekli="";
        JSONObject selectedRegion = getSelectedRegion();
        // When a region exists, the title starts empty and is filled in below, and a failed read
        // leaves it empty.
        String actualTitle = selectedRegion != null ? "" : getSelectedKioskTitle();

        if(selectedRegion != null) {
            try {
                // getString returns the array's JSON text: for titles ["A","B"] it gives
                // ["A","B"], the comma split yields ["A", and the cleanup below leaves A.
                actualTitle = selectedRegion.getString("titles").split(",")[0];
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!actualTitle.equals("")){
                actualTitle = actualTitle.replace("\"", "").replace("\\", "").replace("[", "").replace("]", "");
            }
        }

        // The loop stops at the first matching title, and with no match the kiosk receives an
        // empty region code.
        for(int i = 0; readerRegions.length  > i ; i++){
            if (readerRegions[i].equals(actualTitle)) {
                selectedWeekli = weekliRegions[i];
                break;
            }
        }

        wisBrochureService.kiosk().activity(this).webView(wvKiosk).attrFromQueryString(queryString).region(selectedWeekli).execute();
    }


    private String getSelectedKioskTitle() {
        String kioskTitle = "";
        JSONObject selectedKiosk = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        // Only the first title is used, stripped of quotes, backslashes and brackets, and a
        // missing or empty array gives an empty title.
        JSONArray titles = selectedKiosk.optJSONArray("titles");
        if (titles != null && titles.length() > 0) {
            try {
                kioskTitle = titles.getString(0);
                kioskTitle = kioskTitle.replace("\"", "");
                kioskTitle = kioskTitle.replace("\\", "");
                kioskTitle = kioskTitle.replace("[", "");
                kioskTitle = kioskTitle.replace("]", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return kioskTitle;
    }

    private JSONObject getSelectedRegion() {
        JSONObject selectedRegion = null;
        JSONObject selectedKiosk = AppConfig.getConfig().getNavigation().getSelectedKiosk();
        JSONArray regions = selectedKiosk.optJSONArray("regions");
        if (regions != null && regions.length() > 0) {
            // The user's stored choice is keyed by the kiosk's id, and only a positive id is
            // searched for.
            int selectedRegionId = UserConfig.getSelectedRegion(selectedKiosk.optString("id"));
            if (selectedRegionId > 0) {
                JSONObject region;
                for (int i = 0; i < regions.length(); i++) {
                    region = regions.optJSONObject(i);
                    // Entries that are not objects are skipped, the first region whose id matches
                    // wins, and no match returns null.
                    if (region != null && selectedRegionId == region.optInt("id")) {
                        selectedRegion = region;
                        break;
                    }
                }
            }
        }
        return selectedRegion;
    }
}
