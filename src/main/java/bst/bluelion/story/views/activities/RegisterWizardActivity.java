/*
 * Runs a two-page registration wizard: a ViewPager shows a gender page and then a birth-date page,
 * with Next and Previous text buttons and a circle indicator. The pages report back through two
 * callbacks, which set the isCheckDate flag and enable Next. Each page change restyles both
 * buttons from that flag and the birth field's text. Next on the second page opens LoginActivity,
 * and Previous always returns to the first page.
 */
package bst.bluelion.story.views.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.fragments.SelectBirthFragment;
import bst.bluelion.story.views.fragments.SelectGenderFragment;

import me.relex.circleindicator.CircleIndicator;

public class RegisterWizardActivity extends BaseActivity implements View.OnClickListener, SelectGenderFragment.SelectGenderFragmentCallBack, SelectBirthFragment.SelectBirthFragmentCallBack {

    private SectionsPagerAdapter adapter;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private TextView tvNext, tvPrevious;
    private Drawable drawablePreviousIcon, drawablePreviousIconDisabled, drawableNextIcon, drawableNextIconDisabled;

    /**
     * Becomes true only in onCheckGenderCallBack and is never reset here. It gates Next on both
     * the birth page and the date callback.
     */
    private boolean isCheckDate;

    private SelectGenderFragment genderFragment;
    private SelectBirthFragment birthFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_wizard);
        init();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The fragment manager calls this for every page it attaches, restored ones included, so
        // the adapter's getItem can hand back these same instances.
        if (fragment instanceof SelectGenderFragment) genderFragment = (SelectGenderFragment) fragment;
        if (fragment instanceof SelectBirthFragment) birthFragment = (SelectBirthFragment) fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == tvNext) {
            // Page 1 is the last of the two pages, so Next there leaves the wizard; on page 0 it
            // advances to page 1.
            if (viewPager.getCurrentItem() == 1) {
                gotoLoginActivity();
            } else {
                viewPager.setCurrentItem(1);
            }
        } else if (view == tvPrevious) {
            viewPager.setCurrentItem(0);
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra tells LoginActivity which flow started it.
        intent.putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_WELCOME_PAGE);
        startActivity(intent);
    }

    private void init() {

        // helpers is not declared in this class; it must be assigned before the pager's listener
        // calls its isNull check.
        helpers = new Helpers(this);
        isCheckDate = false;

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);

        adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // getItem returns these fields, so they must be set before the pager first asks for its
        // pages. After a recreation they already hold the restored pages, which the pager keeps.
        if (genderFragment == null) genderFragment = new SelectGenderFragment(this);
        if (birthFragment == null) birthFragment = new SelectBirthFragment(this);

        indicator.setViewPager(viewPager);

        tvNext = findViewById(R.id.tvNext);
        tvPrevious = findViewById(R.id.tvPrevious);

        // Both buttons start disabled. onPageSelected does not fire for the initial page, so Next
        // on page 0 waits for onCheckGenderCallBack.
        tvPrevious.setEnabled(false);
        tvNext.setEnabled(false);

        drawableNextIcon = getResources().getDrawable(R.drawable.ic_next);
        drawableNextIconDisabled = getResources().getDrawable(R.drawable.ic_next_disabled);
        drawablePreviousIcon = getResources().getDrawable(R.drawable.ic_previous);
        drawablePreviousIconDisabled = getResources().getDrawable(R.drawable.ic_previous_disabled);

        registerListener();
    }

    private void registerListener() {

        tvPrevious.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // Only onPageSelected acts. The scroll callbacks are empty, so button styling changes only
        // once a page is settled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    tvNext.setEnabled(true);
                    tvNext.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNextIcon, null);

                    tvPrevious.setEnabled(false);
                    tvPrevious.setTextColor(getResources().getColor(R.color.colorBGGray));
                    tvPrevious.setCompoundDrawablesRelativeWithIntrinsicBounds(drawablePreviousIconDisabled, null, null, null);
                } else if (pos == 1) {
                    // This reads etBirth straight from the birth fragment, so that page's view
                    // must exist when page 1 is selected. For example, with a gender chosen but an
                    // empty birth field, Next stays grey and disabled until onSetDateCallBack
                    // runs.
                    if (helpers.isNull(birthFragment.etBirth.getText().toString()) || !isCheckDate) {
                        tvNext.setEnabled(false);
                        tvNext.setTextColor(getResources().getColor(R.color.colorBGGray));
                        tvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNextIconDisabled, null);
                    } else {
                        tvNext.setEnabled(true);
                        tvNext.setTextColor(getResources().getColor(R.color.colorWhite));
                        tvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNextIcon, null);
                    }
                    // Previous is always usable on page 1 because page 0 is always reachable.
                    tvPrevious.setEnabled(true);
                    tvPrevious.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvPrevious.setCompoundDrawablesWithIntrinsicBounds(drawablePreviousIcon, null, null, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCheckGenderCallBack() {
        // This enables Next whichever page is showing. On page 0 this is the only thing that
        // unlocks it.
        isCheckDate = true;
        tvNext.setEnabled(true);
        tvNext.setTextColor(getResources().getColor(R.color.colorWhite));
        tvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNextIcon, null);
    }

    @Override
    public void onSetDateCallBack() {
        // Next is enabled only if a gender was already chosen. The date text itself is not checked
        // here, unlike in onPageSelected.
        if (isCheckDate) {
            tvNext.setEnabled(true);
            tvNext.setTextColor(getResources().getColor(R.color.colorWhite));
            tvNext.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableNextIcon, null);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem returns the activity's fields rather than new instances, so init must set
            // them before the pager first requests pages. Positions outside 0–1 give null, but
            // getCount keeps the pager to two.
            switch (position) {
                case 0:
                    return genderFragment;
                case 1:
                    return birthFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
