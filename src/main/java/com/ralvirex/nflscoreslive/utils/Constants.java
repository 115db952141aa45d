/*
 * Holds one shared instance of two lookup tables keyed by the same integer ids: one gives display
 * names and the other gives logo drawable resource ids. getInstance creates the instance lazily on
 * its first call, and the private constructor fills both tables, so every caller sees the same
 * maps. Keys 1 to 32 are teams, 0 is a placeholder entry, and 363 and 364 are the two conferences.
 * Utils.generateTable reads the short-name column of teamInfo.
 */
package com.ralvirex.nflscoreslive.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ralvirex.nflscoreslive.R;

/**
 * Utility class to keep some constants used across multiple classes.
 */

public class Constants {
    /**
     * Set lazily by getInstance and null until its first call.
     */
    private static Constants instance;

    /**
     * SharedPreferences file name shared with AlarmReceiver, which removes per-match keys from
     * this file after an alert fires.
     */
    public static final String PREF_ALARM = "com.ralvirex.nflscoreslive.pref_alarm";
    /**
     * File names for JSON data, kept here as shared constants.
     */
    public static final String FILE_ARCHIVE = "archive.json";
    public static final String FILE_TOP_WINNERS = "top_winner.json";
    /**
     * Maps each id to a two-element array holding the full name first and the short name second;
     * SparseArray.get returns null for an id with no entry.
     */
    public SparseArray<String[]> teamInfo;
    /**
     * Maps the same ids as teamInfo to drawable resource ids; SparseIntArray.get returns 0 for an
     * id with no entry.
     */
    public SparseIntArray teamLogo;


    /**
     * Returns the single instance, building it and both tables only on the first call.
     */
    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * Private so that instances come only through getInstance; both tables must keep the same set
     * of keys so that every id with a name also has a logo.
     */
    private Constants() {
        teamInfo = new SparseArray<>();
        // Id 0 stands for an opponent not yet known and shows "TBD" as both the full and the short
        // name.
        teamInfo.put(0, new String[]{"TBD", "TBD"});
        teamInfo.put(1, new String[]{"New York Jets", "Jets"});
        teamInfo.put(2, new String[]{"New England Patriots", "Patriots"});
        teamInfo.put(3, new String[]{"Miami Dolphins", "Dolphins"});
        teamInfo.put(4, new String[]{"Buffalo Bills", "Bills"});
        teamInfo.put(5, new String[]{"Pittsburgh Steelers", "Steelers"});
        teamInfo.put(6, new String[]{"Cincinnati Bengals", "Bengals"});
        teamInfo.put(7, new String[]{"Baltimore Ravens", "Ravens"});
        teamInfo.put(8, new String[]{"Cleveland Browns", "Browns"});
        teamInfo.put(9, new String[]{"Houston Texans", "Texans"});
        teamInfo.put(10, new String[]{"Tennessee Titans", "Titans"});
        teamInfo.put(11, new String[]{"Indianapolis Colts", "Colts"});
        teamInfo.put(12, new String[]{"Jacksonville Jaguars", "Jaguars"});
        teamInfo.put(13, new String[]{"Kansas City Chiefs", "Chiefs"});
        teamInfo.put(14, new String[]{"Oakland Raiders", "Raiders"});
        teamInfo.put(15, new String[]{"Denver Broncos", "Broncos"});
        teamInfo.put(16, new String[]{"Los Angeles Chargers", "Chargers"});
        teamInfo.put(17, new String[]{"Philadelphia Eagles", "Eagles"});
        teamInfo.put(18, new String[]{"Washington Redskins", "Redskins"});
        teamInfo.put(19, new String[]{"New York Giants", "Giants"});
        teamInfo.put(20, new String[]{"Dallas Cowboys", "Cowboys"});
        teamInfo.put(21, new String[]{"Chicago Bears", "Bears"});
        teamInfo.put(22, new String[]{"Green Bay Packers", "Packers"});
        teamInfo.put(23, new String[]{"Minnesota Vikings", "Vikings"});
        teamInfo.put(24, new String[]{"Detroit Lions", "Lions"});
        teamInfo.put(25, new String[]{"Atlanta Falcons", "Falcons"});
        teamInfo.put(26, new String[]{"Tampa Bay Buccaneers", "Buccaneers"});
        teamInfo.put(27, new String[]{"New Orleans Saints", "Saints"});
        teamInfo.put(28, new String[]{"Carolina Panthers", "Panthers"});
        teamInfo.put(29, new String[]{"Seattle Seahawks", "Seahawks"});
        teamInfo.put(30, new String[]{"Arizona Cardinals", "Cardinals"});
        teamInfo.put(31, new String[]{"Los Angeles Rams", "Rams"});
        teamInfo.put(32, new String[]{"San Francisco 49ers", "49ers"});

        // Conferences
        teamInfo.put(363, new String[]{"American Football Conference", "AFC"});
        // The conference ids sit far above the team range, so they cannot collide with team ids.
        teamInfo.put(364, new String[]{"National Football Conference", "NFC"});

        teamLogo = new SparseIntArray();
        // Id 0 reuses the generic rugby icon, which is also the small icon of the alarm
        // notification.
        teamLogo.put(0, R.drawable.ic_rugby);
        teamLogo.put(1, R.drawable.logo_nfl_nyj);
        teamLogo.put(2, R.drawable.logo_nfl_ne);
        teamLogo.put(3, R.drawable.logo_nfl_mia);
        teamLogo.put(4, R.drawable.logo_nfl_buf);
        teamLogo.put(5, R.drawable.logo_nfl_pit);
        teamLogo.put(6, R.drawable.logo_nfl_cin);
        teamLogo.put(7, R.drawable.logo_nfl_bal);
        teamLogo.put(8, R.drawable.logo_nfl_cle);
        teamLogo.put(9, R.drawable.logo_nfl_hou);
        teamLogo.put(10, R.drawable.logo_nfl_ten);
        teamLogo.put(11, R.drawable.logo_nfl_ind);
        teamLogo.put(12, R.drawable.logo_nfl_jac);
        teamLogo.put(13, R.drawable.logo_nfl_kc);
        teamLogo.put(14, R.drawable.logo_nfl_oak);
        teamLogo.put(15, R.drawable.logo_nfl_den);
        teamLogo.put(16, R.drawable.logo_nfl_lac);
        teamLogo.put(17, R.drawable.logo_nfl_phi);
        teamLogo.put(18, R.drawable.logo_nfl_wsh);
        teamLogo.put(19, R.drawable.logo_nfl_nyg);
        teamLogo.put(20, R.drawable.logo_nfl_dal);
        teamLogo.put(21, R.drawable.logo_nfl_chi);
        teamLogo.put(22, R.drawable.logo_nfl_gb);
        teamLogo.put(23, R.drawable.logo_nfl_min);
        teamLogo.put(24, R.drawable.logo_nfl_det);
        teamLogo.put(25, R.drawable.logo_nfl_atl);
        teamLogo.put(26, R.drawable.logo_nfl_tb);
        teamLogo.put(27, R.drawable.logo_nfl_no);
        teamLogo.put(28, R.drawable.logo_nfl_car);
        teamLogo.put(29, R.drawable.logo_nfl_sea);
        teamLogo.put(30, R.drawable.logo_nfl_ari);
        teamLogo.put(31, R.drawable.logo_nfl_la);
        teamLogo.put(32, R.drawable.logo_nfl_sf);

        // Conferences
        teamLogo.put(363, R.drawable.logo_nfl_afc);
        teamLogo.put(364, R.drawable.logo_nfl_nfc);
    }
}
