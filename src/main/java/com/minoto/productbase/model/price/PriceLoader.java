/*
 * Fetches prices for one or more option-parameter maps in parallel and reports them through a
 * callback. load drops duplicate maps by their joined values, then a new background thread submits
 * one PriceTask per unique Entry to the cached pool and waits on a CountDownLatch sized to the
 * entry count. Each task stores its fetched PriceInfo in its Entry. Once every task has counted
 * down, the results are put back in request order, summed by mergePrices, and posted through the
 * Handler, which is bound to the looper of the thread that created the loader. The cancelled flag
 * is checked inside the posted runnables.
 */
package com.minoto.productbase.model.price;

import android.os.Handler;

import com.minoto.common.data.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步批量获取商品价格
 */
public class PriceLoader {

    /**
     * 价格获取器
     */
    private PriceProvider provider;

    /**
     * 是否已取消获取价格
     */
    private boolean cancelled;

    /**
     * UI线程的handler
     */
    private final Handler handler = new Handler();

    /**
     * 线程池
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 一项商品价格请求
     */
    private class Entry {
        /**
         * The request map and product id are set once. price stays null until a task fills it, and
         * a null left after the wait marks that entry as failed.
         */
        final Map<String, String> params;
        final String product;

        Entry(Map<String, String> params, String product) {
            this.params = params;
            this.product = product;
        }

        PriceInfo price;
    }

    /**
     * 改变provider，允许本地或远程加载价格
     * @param provider 价格提供器
     */
    public void setProvider(PriceProvider provider) {
        this.provider = provider;
    }

    /**
     * 加载某一商品选项状态组合的价格，参数不能为null
     * @param params 商品选项状态组合的参数集合
     * @param callback 价格加载完成后的回调
     */
    public void load(Map<String, String> params, PriceCallback callback) {
        // Wraps the single map in a list so it takes the same batch path; the total passed to
        // onSuccess is then that one price summed from zero.
        List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
        paramList.add(params);
        load(paramList, callback);
    }

    /**
     * 加载一组商品选项状态组合的价格
     * @param paramList 商品选项状态组合的参数集合
     * @param callback 价格加载完成后的回调
     */
    public void load(final List<Map<String, String>> paramList, final PriceCallback callback) {
        // A null or empty list returns before begin, so the callback gets no notification at all.
        if (paramList == null || paramList.isEmpty()) {
            return;
        }

        // Duplicates collapse here, so each unique combination is fetched once even if it appears
        // several times in the list.
        final Map<String, Entry> indexed = indexEntries(paramList);
        final Collection<Entry> entries = indexed.values();

        // NOOP replaces a null callback so later calls need no null checks; begin runs on the
        // caller's thread before any work starts.
        final PriceCallback cb = callback == null ? PriceCallback.NOOP : callback;
        cb.begin();
        // The latch wait runs on this extra thread rather than the caller's, so load returns at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count equals the number of unique entries, matching one countDown per
                // submitted task.
                CountDownLatch latch = new CountDownLatch(entries.size());
                for (Entry entry: entries) {
                    PriceTask task = new PriceTask(entry, latch);
                    executor.execute(task);
                }
                try {
                    latch.await();

                    // A single missing price fails the whole batch; no partial list is delivered.
                    if (allPriced(entries)) {
                        List<PriceInfo> prices = collectPrices(paramList, indexed);
                        PriceInfo price = mergePrices(prices);
                        notifySuccess(prices, price, cb);
                    } else {
                        notifyFailure(cb);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while waiting is reported the same way as a failed fetch.
                    notifyFailure(cb);
                }
            }
        }).start();
    }

    /**
     * 把参数集合转换成map，去除重复参数
     * 参数内容作为key
     * @param paramList 商品选项状态组合的参数集合
     * @return 价格加载请求对象的map
     */
    private Map<String, Entry> indexEntries(List<Map<String, String>> paramList) {
        // The product id is read from the first map only and shared by every entry.
        String product = paramList.get(0).get("product");
        Map<String, Entry> result =  new HashMap<String, Entry>();
        for (Map<String, String> params : paramList) {
            // Example: two maps whose values iterate as 1 then 2 both give the key "1,2", so only
            // the first becomes an Entry.
            String key = joinValues(params);
            Entry entry = result.get(key);
            if (entry == null) {
                result.put(key, new Entry(params, product));
            }
        }
        return result;
    }

    /**
     * Walks the original list rather than the deduplicated map, so the result has one PriceInfo
     * per requested map, in request order, with duplicates repeated.
     */
    private List<PriceInfo> collectPrices(List<Map<String, String>> params, Map<String, Entry> items) {
        List<PriceInfo> result = new ArrayList<PriceInfo>();
        for (Map<String, String> param : params) {
            Entry entry = items.get(joinValues(param));
            if (entry != null) {
                result.add(entry.price);
            }
        }
        return result;
    }

    /**
     * Sums the prices into a new PriceInfo. An item without a promotion adds its original price to
     * the promotion total, so that total covers every item. Example: originals 10 and 20, with
     * only the second promoted at 15, give originalPrice 30, promotionPrice 25 and promotion true.
     * isMemberPrice stays true only if every item has it, and memberPrice sums only the items that
     * have it.
     */
    private PriceInfo mergePrices(List<PriceInfo> prices) {
        PriceInfo total = new PriceInfo();
        total.promotion = false;
        total.originalPrice = 0d;
        total.isMemberPrice = true;

        for (PriceInfo price : prices) {
            total.originalPrice += price.originalPrice;
            if (price.promotion) {
                total.promotionPrice += price.promotionPrice;
                total.promotion = true;
            } else {
                total.promotionPrice += price.originalPrice;
            }

            if (price.isMemberPrice) {
                total.memberPrice += price.memberPrice;
            }
            total.isMemberPrice &= price.isMemberPrice;
        }
        return total;
    }

    private boolean allPriced(Collection<Entry> entries) {
        for (Entry entry : entries) {
            if (entry.price == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 取消价格加载，已提交的任务仍会执行完成，
     * 但价格的回调不会被调用
     */
    public void cancel() {
        // Nothing resets the flag, so later loads on this instance also deliver no callbacks.
        cancelled = true;
    }

    private void notifySuccess(final List<PriceInfo> prices, final PriceInfo total, final PriceCallback callback) {
        // The flag is read when the runnable runs on the handler's thread, so a cancel made after
        // posting still suppresses the callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onSuccess(prices, total);
                }
            }
        });
    }

    private void notifyFailure(final PriceCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 把map中所有的values按遍历顺序组合成字符串
     * @param map Map&lt;String, String&gt;
     * @return 按map遍历顺序以逗号连接的字符串
     */
    private String joinValues(Map<String, String> map) {
        // The key depends only on the values and the map's iteration order. The trailing comma is
        // trimmed, and an empty map gives an empty string.
        Collection<String> values = map.values();
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * 加载商品价格的可执行对象
     */
    private class PriceTask implements Runnable {
        /**
         * 请求信息
         */
        private Entry entry;

        /**
         * 通知完成的CountDownLatch
         */
        private CountDownLatch latch;

        PriceTask(Entry entry, CountDownLatch completeSignal) {
            this.entry = entry;
            latch = completeSignal;
        }

        @Override
        public void run() {
            // Creates the remote provider on first use when none was set through setProvider.
            if (provider == null) {
                // 默认使用网络加载价格
                provider = new RemotePriceProvider();
            }
            // A provider that returns null leaves entry.price null, which allPriced treats as
            // failure. countDown comes after the fetch, so the waiting thread proceeds only once
            // every task has stored its result.
            entry.price = provider.fetch(entry.params, entry.product, UserSession.getSessionId());
            latch.countDown();
        }
    }

    /**
     * 价格加载完成的回调
     */
    public interface PriceCallback {
        /**
         * A shared do-nothing callback, used when load receives null.
         */
        public static final PriceCallback NOOP = new PriceCallback() {
            @Override
            public void begin() {
            }

            @Override
            public void onSuccess(List<PriceInfo> prices, PriceInfo total) {
            }

            @Override
            public void onFailure() {
            }
        };

        /**
         * 通知开始加载价格
         */
        void begin();

        /**
         * 通知加载价格成功
         * @param prices 每个组合的价格
         * @param total 总和
         */
        void onSuccess(List<PriceInfo> prices, PriceInfo total);

        /**
         * 通知加载价格失败
         */
        void onFailure();
    }
}
