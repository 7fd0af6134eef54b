package com.dravemex.dravemex;

/**
 * The school search of SearchSchoolActivity; the chosen school opens AddAppUserLoginActivity.
 */
public class AddAppUserSearchScActivity extends SearchSchoolActivity {

    @Override
    protected String searchFor() {
        return "AU";
    }
}
