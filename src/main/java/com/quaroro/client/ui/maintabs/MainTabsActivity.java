package com.quaroro.client.ui.maintabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quaroro.client.AppActivity;
import com.quaroro.client.R;
import com.quaroro.client.ui.account.LoginFragment;
import com.quaroro.client.ui.account.RegisterFragment;
import com.quaroro.client.ui.bonplan.BonplanFragment;
import com.quaroro.client.ui.presentation.PresentationFragment;
import com.quaroro.client.ui.rdv.RDVEtape1Fragment;
import com.quaroro.client.ui.rdv.RDVEtape2Fragment;
import com.quaroro.client.ui.rdv.RDVFragment;

import utils.Preferences;

/**
 * The connected salon's screen. Each tab shows its fragment in mt_content; the tabs are static so
 * that the fragments can click and tag them. tabRDVEtape1, tabRDVEtape2 and
 * tabAccountInformations are hidden and only clicked from code.
 */
public class MainTabsActivity extends AppActivity {

    public static View tabPresentation, tabBonplan, tabRDV, tabRDVEtape1, tabRDVEtape2, tabAccount, tabAccountInformations;

    private static final Bundle bundle = new Bundle();

    /**
     * Values handed from one tab to another, such as the credentials for the automatic login.
     */
    public static Bundle getBundle() {
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        getActionBarSetMenuTitle(Preferences.getCommercant(this).getEnseigne());

        tabPresentation = tab(R.id.tabPresentation, PresentationFragment.class);
        tabBonplan = tab(R.id.tabBonplan, BonplanFragment.class);
        tabRDV = tab(R.id.tabRDV, RDVFragment.class);
        tabRDVEtape1 = tab(R.id.tabRDVEtape1, RDVEtape1Fragment.class);
        tabRDVEtape2 = tab(R.id.tabRDVEtape2, RDVEtape2Fragment.class);
        tabAccountInformations = tab(R.id.tabAccountInformations, RegisterFragment.class);
        tabAccount = findViewById(R.id.tabAccount);
        tabAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean loggedIn = Preferences.getUser(MainTabsActivity.this) != null && Preferences.getUser(MainTabsActivity.this).getId() != 0;
                show(loggedIn ? new RegisterFragment() : new LoginFragment());
            }
        });

        if (savedInstanceState == null) {
            tabPresentation.performClick();
        }
    }

    private View tab(int id, final Class<? extends Fragment> fragment) {
        View tab = findViewById(id);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(Fragment.instantiate(MainTabsActivity.this, fragment.getName()));
            }
        });
        return tab;
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mt_content, fragment).commit();
    }

    /**
     * Hands the camera's result on: request RDVFragment.RESULT_APN is a photo suggestion for an
     * appointment, any other the profile photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RDVFragment.RESULT_APN) {
            RDVFragment.actionOnActivityResult(requestCode, resultCode, data);
        } else {
            RegisterFragment.actionOnActivityResult(requestCode, resultCode, data);
        }
    }
}
