/*
 * Sets up the BatMobi ad library and turns its Offer records into AdAppRecommendActivity.PickItem
 * entries. initBatMobi applies fixed settings, then calls init and load on the library. The two
 * converters take an offer list as an argument and share no state with that load, so they can be
 * called with any list.
 */
package com.zalririx.launcher.theme.store.apppick;

import android.content.Context;

import com.zz.batmobi.AdListener;
import com.zz.batmobi.BatMobiLib;
import com.zz.batmobi.Offer;

import java.util.ArrayList;
import java.util.List;

public final class AdOfferLoader {
    /**
     * The setters run first, then init, then load, all with the same context. The listener handed
     * to load leaves both onError and onAdLoadSuccess empty, so this call starts the load but does
     * nothing with its outcome.
     */
    public static void initBatMobi(Context context) {
        BatMobiLib.setToken("YOUR_BATMOBI_TOKEN");
        BatMobiLib.setChannel(200010);
        BatMobiLib.setAds_num(50);
        BatMobiLib.setAff_sub("kk_launcher");
        BatMobiLib.setAff_sub2("new_sdk");
        BatMobiLib.setAff_sub3("aff_sub3");
        BatMobiLib.setDl_type(2);
        BatMobiLib.init(context);
        BatMobiLib.load(new AdListener() {

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onAdLoadSuccess(List<Offer> offers) {

            }
        }, context);
    }

    /**
     * Maps every offer, in list order, to exactly one PickItem, so the result has the same size as
     * the input. An empty list gives an empty result.
     */
    public static ArrayList<AdAppRecommendActivity.PickItem> convertOffers(List<Offer> offers) {
        ArrayList<AdAppRecommendActivity.PickItem> items = new ArrayList<AdAppRecommendActivity.PickItem>();

        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);

            AdAppRecommendActivity.PickItem item = new AdAppRecommendActivity.PickItem();
            item.offerId = offer.getCamp_id();
            // Every item built here gets click type 2. filterGameOffers leaves this field at the
            // PickItem default instead.
            item.clickType = 2;
            item.affSub = offer.getClick_callback_url();
            item.marketUrl = offer.getClick_url();
            item.packageName = offer.getMobile_app_id();
            // iconPath is looked up from AppPicksConfigService by package name, while icon keeps
            // the offer's own Play icon value.
            item.iconPath = AppPicksConfigService.iconPath(item.packageName);
            item.icon = offer.getIcon_gp();
            item.title = offer.getName();
            item.summary = offer.getDescription();
            item.priority = offer.getPreload();

            items.add(item);
        }

        return items;
    }

    /**
     * Keeps only offers whose category marks them as games and fills each kept item like
     * convertOffers, except that clickType is not set. Order is kept and skipped offers leave no
     * gap.
     */
    public static ArrayList<AdAppRecommendActivity.PickItem> filterGameOffers(List<Offer> offers) {
        ArrayList<AdAppRecommendActivity.PickItem> items = new ArrayList<AdAppRecommendActivity.PickItem>();

        for (int i = 0; i < offers.size(); i++) {
            Offer offer = offers.get(i);
            String subCat = offer.getCategory();
            // The test is case-sensitive, so "Games & Puzzle" does not pass here and goes on to
            // the sub-category check below.
            if (subCat.contains("game")) {
                // 是游戏

            } else {
                // 不是游戏
                try {
                    // Keeps the text after the last "& ", so "Games & Puzzle" gives "Puzzle". A
                    // category made only of "& " splits to an empty array, and indexing it throws;
                    // the catch then falls back to the whole category.
                    subCat = offer.getCategory().split("& ")[offer.getCategory().split("& ").length - 1];
                } catch (Exception e) {
                    subCat = offer.getCategory();
                }

                // This is a substring test on one comma-joined string, not a list lookup. "Puzzle"
                // passes, "Tools" is skipped, and an empty sub-category also passes because every
                // string contains "".
                if (!"Action,Adventure,Arcade,Board,Card,Casino,Casual,Educational,Family,Music,Puzzle,Racing,Role Playing,Simulation,Sports,Strategy,Trivia,Word"
                        .contains(subCat)) {
                    continue;
                }
            }

            AdAppRecommendActivity.PickItem item = new AdAppRecommendActivity.PickItem();
            item.offerId = offer.getCamp_id();
            item.affSub = offer.getClick_callback_url();
            item.marketUrl = offer.getClick_url();
            item.packageName = offer.getMobile_app_id();
            item.iconPath = AppPicksConfigService.iconPath(item.packageName);
            item.icon = offer.getIcon_gp();
            item.title = offer.getName();
            item.summary = offer.getDescription();
            item.priority = offer.getPreload();

            items.add(item);
        }

        return items;
    }
}
