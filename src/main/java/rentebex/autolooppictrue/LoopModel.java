/*
 * Wraps one RecommendData entry per pager page; the setter can replace it.
 */
package rentebex.autolooppictrue;

import rentebex.data.RecommendData;

public class LoopModel {
    private RecommendData data;

    public LoopModel(RecommendData data) {
        super();
        this.data = data;
    }

    public RecommendData getRecommendData() {
        return data;
    }

    public void setRecommendData(RecommendData data) {
        this.data = data;
    }
}
