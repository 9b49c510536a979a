/*
 * Launches with the server's online parameter list edited so that IN_REVIEW is "1", then checks
 * that interstitial availability and showing, the native big banner and the start ad all stay off.
 * The edited data copy is made once before any launch in this class, and the property pointing to
 * it is cleared after the class, so later classes read the unedited data.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.ZLog;
import standin.StandInServer;

/** In review (online system param IN_REVIEW "1", from the start of the Application) the game gets no ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsReviewTest {

    @BeforeClass
    public static void inReview() throws Exception {
        StandInServer.start();
        // The edit has to be in place before launch, because the parameters are fetched during
        // launch; dataWith swaps the "0" entry text for "1" in a copy of the data.
        AdsTest.dataWith("getParamsOnlineList.json", "\"IN_REVIEW\",\"paramValue\":\"0\"", "\"IN_REVIEW\",\"paramValue\":\"1\"");
    }

    @AfterClass
    public static void data() {
        System.clearProperty("standin.data");
    }

    @Test
    public void reviewKeepsAdsOff() throws Exception {
        List<String> heard = new ArrayList<>();
        KengSDKEvents.setInterstitialAdListener(AdsTest.adListener(heard));
        AdsTest.launch();
        KengSDK sdk = KengSDK.getInstance();

        assertTrue(sdk.isInReview());
        assertFalse(sdk.isAvailable("game_over1"));
        sdk.showAd("game_over1");
        sdk.showAd("game_over1");
        // Under the interval of 2 that AdsTest relies on, two calls would show one ad, so an empty
        // list shows that neither call displayed anything.
        assertEquals(Arrays.asList(), heard);
        assertFalse(NativeADSDK.isHasBigBannerAd());
        // no start ad either: the launcher went on to the game
        assertTrue(ZLog.logs.contains("广告调起展示失败，错误代码：404，错误信息：开屏类不存在"));
    }
}
