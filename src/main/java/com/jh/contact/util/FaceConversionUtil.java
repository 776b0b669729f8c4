/*
 * Holds a table of emoji codes such as "[OK]" mapped to drawable ids. From it, the class builds
 * paged lists for an emoji picker and turns chat text into a SpannableString in which each known
 * code shows as a scaled image. getFileText must run first: it fills the lookup map and the pages
 * through parseData and getData. getExpressionString then scans text with a bracket pattern and
 * looks each match up in that map. Decoded bitmaps are kept in a static LRU cache keyed by
 * resource id, so repeated codes reuse one scaled bitmap.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取全部表情
 */
public class FaceConversionUtil {
    /**
     * Filled on the first dealExpression call, so every later call scales icons to the screen of
     * the first Context given.
     */
    private CellphonePropertiesUtils.Screen screen =null ;
    private static FaceConversionUtil mFaceConversionUtil;

    /**
     * 每一页表情的个数
     */
    private int pageSize = 20;
    /**
     * Static and shared by every caller. It is created on the first getExpressionString call, and
     * its capacity is counted in bytes through sizeOf.
     */
    private static LruCache<Integer, Bitmap> bmCache = null;

    private FaceConversionUtil() {
    }

    /**
     * Returns the single shared instance and creates it on the first call.
     */
    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * @Title: getExpressionString
     * @Description: 使用缓存来保存图片
     */
    public synchronized SpannableString getExpressionString(Context context,
                                                            String str) {
        if (null == bmCache) {
            // maxMemory is in bytes, so the cache budget is an eighth of the heap limit: a
            // 268435456-byte limit gives 33554432 bytes. A 72×72 bitmap at four bytes per pixel
            // counts as 20736 of them.
            int memClass = (int) Runtime.getRuntime().maxMemory();
            int mCacheSize = memClass / 8;
            bmCache = new LruCache<Integer, Bitmap>(mCacheSize) {
                @Override
                protected int sizeOf(Integer key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        SpannableString spannableString = new SpannableString(str);
        // Matches "[" followed by exactly two characters and "]", which fits every key in
        // expressions(). Case-insensitivity only affects matching: "[hi]" matches the pattern, but
        // the exact-key map lookup misses it, so it stays text.
        Pattern expressionPattern = Pattern.compile("\\[.{2}\\]", Pattern.CASE_INSENSITIVE); // 匹配表情方括号的正则表达式 
        try{
            // An exception stops the scan but is swallowed. Spans set before the failure remain,
            // so the caller gets a partly converted string.
            dealExpression(context, spannableString, expressionPattern, 0);
        }catch (Exception e){
             
        }
        return spannableString;

    }

    /**
     * @Title: dealExpression
     * @Description: 将每个[]中的字符串转换成图片
     */
    private synchronized void dealExpression(Context context,
                                             SpannableString spannableString, Pattern patten, int start)
            throws Exception {

        Matcher matcher = patten.matcher(spannableString);
        if(null == screen){
            screen = CellphonePropertiesUtils.getScreenPix(context);
        }
        // The icon side is one fifteenth of the screen width in pixels: 72 on a 1080 px wide
        // screen.
        int width = screen.widthPixels/15;
        // find(start) resets the matcher and searches from start, so start must move past each
        // handled match. In "[ab][OK]", "[ab]" is not in the map, start becomes 4, and the next
        // search finds "[OK]".
        while (matcher.find(start)) {
            String key = matcher.group();

            // emojiMap is empty until getFileText has run, so before that no code is ever
            // replaced.
            Integer integer = emojiMap.get(key);
            if (integer == null || integer < 0) {
                start = matcher.start() + key.length();
                continue;
            }
            int value = integer;
//得到具体的图片ID
            if (0 != value) {
                Bitmap bitmap = bmCache.get(value);
                // A cache miss or a recycled bitmap is decoded again from the resource and scaled,
                // and the scaled copy replaces the cache entry.
                if (null == bitmap || bitmap.isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(
                            context.getResources(), value);


                    // 把表情转换成合适的大小
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
                    bmCache.put(value, bitmap);
                }
                // The span covers exactly the matched code, so the text stays in the string but is
                // drawn as the image. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
                // from joining the span.
                ImageSpan span = new ImageSpan(bitmap);
                // 用ImageSpan对象替换

                start = matcher.start() + key.length();
                // patten不变，让patten自动去找

                spannableString.setSpan(span, matcher.start(), start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
    }

    // 表情类
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    // 表情列表
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();


    // 表情文字到图片id的映射，便于查找
    private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

    /**
     * 加载全部表情
     */
    public void getFileText(Context context) {
        // Rebuilds the map, the emoji list and the pages from expressions() on every call.
        parseData(expressions(), context);
    }

    /**
     * 全部表情文字与图片id，聊天表情和新闻评论表情共用
     */
    public static Map<String, Integer> expressions() {
        // A TreeMap iterates keys in String order, so the picker follows that order and not
        // insertion order: "[HI]", "[NO]" and "[OK]" come before the CJK codes. Its 80 entries
        // fill exactly four pages of 20.
        Map<String, Integer> langMap = new TreeMap<String, Integer>();
        langMap.put("[HI]", R.drawable.expression_hi);
        langMap.put("[厚住]", R.drawable.expression_hold);
        langMap.put("[NO]", R.drawable.expression_no);
        langMap.put("[OK]", R.drawable.expression_ok);
        langMap.put("[爱心]", R.drawable.expression_aixin);
        langMap.put("[拜拜]", R.drawable.expression_baibai);
        langMap.put("[鄙视]", R.drawable.expression_bishi);
        langMap.put("[闭嘴]", R.drawable.expression_bizui);
        langMap.put("[便便]", R.drawable.expression_bianbian);
        langMap.put("[擦汗]", R.drawable.expression_cahan);
        langMap.put("[菜刀]", R.drawable.expression_caidao);
        langMap.put("[吃饭]", R.drawable.expression_chifan);
        langMap.put("[捶地]", R.drawable.expression_chuidi);
        langMap.put("[呲牙]", R.drawable.expression_ziya);
        langMap.put("[大哭]", R.drawable.expression_daku);
        langMap.put("[担心]", R.drawable.expression_danxin);
        langMap.put("[淡定]", R.drawable.expression_danding);
        langMap.put("[蛋糕]", R.drawable.expression_dangao);
        langMap.put("[到点]", R.drawable.expression_daodian);
        langMap.put("[得意]", R.drawable.expression_deyi);
        langMap.put("[点头]", R.drawable.expression_diantou);
        langMap.put("[顶个]", R.drawable.expression_ding);
        langMap.put("[奋斗]", R.drawable.expression_fendou);
        langMap.put("[愤怒]", R.drawable.expression_fennu);
        langMap.put("[尴尬]", R.drawable.expression_ganga);
        langMap.put("[给力]", R.drawable.expression_geili);
        langMap.put("[鼓掌]", R.drawable.expression_guzhang);
        langMap.put("[广播]", R.drawable.expression_guangbo);
        langMap.put("[鬼脸]", R.drawable.expression_guilian);
        langMap.put("[害怕]", R.drawable.expression_haipa);
        langMap.put("[汗颜]", R.drawable.expression_hanyan);
        langMap.put("[哼哼]", R.drawable.expression_hengheng);
        langMap.put("[坏笑]", R.drawable.expression_huaixiao);
        langMap.put("[惊讶]", R.drawable.expression_jingya);
        langMap.put("[纠结]", R.drawable.expression_jiujie);
        langMap.put("[咖啡]", R.drawable.expression_kafei);
        langMap.put("[开心]", R.drawable.expression_kaixin);
        langMap.put("[狂喜]", R.drawable.expression_kuangxi);
        langMap.put("[困啊]", R.drawable.expression_kun);
        langMap.put("[礼物]", R.drawable.expression_liwu);
        langMap.put("[路过]", R.drawable.expression_luguo);
        langMap.put("[玫瑰]", R.drawable.expression_meigui);
        langMap.put("[喷血]", R.drawable.expression_pengxue);
        langMap.put("[钱啊]", R.drawable.expression_qian);
        langMap.put("[潜水]", R.drawable.expression_qianshui);
        langMap.put("[强啊]", R.drawable.expression_qiang);
        langMap.put("[切啊]", R.drawable.expression_qie);
        langMap.put("[拳击]", R.drawable.expression_quanji);
        langMap.put("[弱啊]", R.drawable.expression_ruo);
        langMap.put("[色啊]", R.drawable.expression_se);
        langMap.put("[闪了]", R.drawable.expression_shan);
        langMap.put("[生病]", R.drawable.expression_shengbing);
        langMap.put("[胜利]", R.drawable.expression_shengli);
        langMap.put("[失望]", R.drawable.expression_shiwang);
        langMap.put("[示爱]", R.drawable.expression_shiai);
        langMap.put("[衰啊]", R.drawable.expression_shuai);
        langMap.put("[思考]", R.drawable.expression_sikao);
        langMap.put("[调皮]", R.drawable.expression_tiaopi);
        langMap.put("[音乐]", R.drawable.expression_yinyue);
        langMap.put("[偷笑]", R.drawable.expression_touxiao);
        langMap.put("[吐了]", R.drawable.expression_tu);
        langMap.put("[挖鼻]", R.drawable.expression_wabi);
        langMap.put("[委屈]", R.drawable.expression_weiqu);
        langMap.put("[来了]", R.drawable.expression_laile);
        langMap.put("[握手]", R.drawable.expression_woshou);
        langMap.put("[无聊]", R.drawable.expression_wuliao);
        langMap.put("[谢谢]", R.drawable.expression_xiexie);
        langMap.put("[心碎]", R.drawable.expression_xinsui);
        langMap.put("[噗嗤]", R.drawable.expression_puzi);
        langMap.put("[夜晚]", R.drawable.expression_yewan);
        langMap.put("[疑问]", R.drawable.expression_yiwen);
        langMap.put("[郁闷]", R.drawable.expression_yumen);
        langMap.put("[晕啊]", R.drawable.expression_yun);
        langMap.put("[赞个]", R.drawable.expression_zan);
        langMap.put("[早啊]", R.drawable.expression_zao);
        langMap.put("[炸弹]", R.drawable.expression_zhadan);
        langMap.put("[咒骂]", R.drawable.expression_zouma);
        langMap.put("[猪头]", R.drawable.expression_zhutou);
        langMap.put("[抓狂]", R.drawable.expression_zhuakuang);
        langMap.put("[揍人]", R.drawable.expression_zhouren);
        return langMap;
    }

    /**
     * 解析数据，加入到data
     *
     * @param data
     */
    private void parseData(Map<String, Integer> data, Context context) {
        // Clearing all three collections first keeps repeated getFileText calls from duplicating
        // entries. With null data they stay empty.
        emojiLists.clear();
        emojis.clear();
        emojiMap.clear();

        if (null == data) {
            return;
        }
        try {
            for (String str : data.keySet()) {
                // 通过表情的文字得到对应的图片id
                Integer imgid =  data.get(str);
                // 替换map中的表情
                emojiMap.put(str, imgid);

                // A zero id is kept in emojiMap for lookup but is not added to the picker list.
                if (0 != imgid) {
                    ChatEmoji emojiEntry = new ChatEmoji();
                    // 设置表情图片id
                    emojiEntry.setId(imgid);
                    // 设置表情的文字
                    emojiEntry.setCharacter(str);
                    // 添加到表情列表
                    emojis.add(emojiEntry);
                }
            }
            // 固定装载4页表情
            int num = 4;
            // Always builds four pages. If the list held fewer than 60 emojis, a page's start
            // would pass its end and subList would throw; the catch below then keeps only the
            // pages built before it.
            for (int i = 0; i < num; i++) {
                emojiLists.add(getData(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获得index页的表情
     *
     * @param page 要获得的页数的索引
     * @return
     */
    private List<ChatEmoji> getData(int page) {
        // The page range is [page*20, (page+1)*20) clipped to the list size: page 1 covers indexes
        // 20 to 39.
        int s = page * pageSize;
        int e = ((page + 1) * pageSize);
        if (e > emojis.size()) {
            e = emojis.size();

        }

        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(s, e));
        // Short pages are padded with blank ChatEmoji objects so every page has pageSize cells.
        if (list.size() < pageSize) {
            for (int i = list.size(); i < pageSize; i++) {
                ChatEmoji object = new ChatEmoji();
                list.add(object);
            }
        }
        // 最后一个为删除图标
        if (list.size() == pageSize) {
            // Because padding makes every page exactly pageSize long, this branch runs for every
            // page, giving 21 entries with the delete icon at index 20.
            ChatEmoji object = new ChatEmoji();
            object.setId(R.drawable.expression_delete);
            list.add(object);
        }
        return list;
    }
}
