/*
 * Caches results per caller-supplied key in a shared in-memory map, and can also persist whole
 * responses in preferences. Which of these applies is decided by annotations on the result class.
 * storeResult is the write path. For classes with a paging annotation it finds the page list field
 * by reflection and appends that page's items to an accumulated ArrayList. It then updates the
 * total, the last id and whether more pages remain, and advances the page counter. getCached reads
 * entries back with an age check, while the getPage, getMaxId, hasMore, getTotal and getParams
 * methods expose the paging state that the next request needs.
 */
package com.bravovio.web;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.json.CustomSerializer;
import com.bravovio.annotation.Route;
import com.bravovio.util.PrefStore;
import com.bravovio.web.annotation.CacheDuration;
import com.bravovio.web.annotation.CustomParsed;
import com.bravovio.web.annotation.IdField;
import com.bravovio.web.annotation.JsonField;
import com.bravovio.web.annotation.MaxIdField;
import com.bravovio.web.annotation.PageField;
import com.bravovio.web.annotation.PagedCacheConfig;
import com.bravovio.web.annotation.PagingConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明:为注解而优化的缓存机制
 *
 */
class AnnotationCache {

    /**
     * Preferences file shared by loadCached and saveToPreferences; entries inside it are keyed by
     * the class's canonical name, plus a "_time" suffix for the save time.
     */
    private static final String PREF_CACHE = "local_cache_preferences";
    /**
     * Keys are strings chosen by callers, so two classes stored under the same key share one
     * entry.
     */
    private static final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();

    /**
     * Holds either one response (page -1) or, for paged classes, an ArrayList of every item
     * gathered so far along with the cursor state for the next request.
     */
    private static class CacheEntry {
        public Object data;
        public ArrayList params;
        public int page;
        public int maxId;
        public boolean hasMoreItems;
        public int total;
        /**
         * Seconds since the epoch, set only by the constructor and setData; paged appends do not
         * touch it, so a paged list's age counts from when its entry was created.
         */
        public int timestamp;
        public CacheEntry(Object data) {
            // A page of -1 marks the entry as not paged.
            this(data, -1);
        }
        public CacheEntry(Object data, int page) {
            this.data = data;
            this.page = page;
            hasMoreItems = true;
            total = 0;
            timestamp = (int)(System.currentTimeMillis() / 1000);
        }
        public Object getFresh(int maxAgeSeconds) {
            // A maxAgeSeconds of zero or less disables expiry. Example: timestamp 1000 with
            // maxAgeSeconds 60 is still returned at 1060 but dropped at 1061. Dropping it also
            // resets page to -1, so the next paged store restarts from page 0.
            if (maxAgeSeconds > 0 && (int)(System.currentTimeMillis() / 1000) > (timestamp + maxAgeSeconds)) {
                page = -1;
                data = null;
            }
            return data;
        }
        public void clear() {
            data = null;
            params = null;
            page = -1;
            maxId = -1;
            hasMoreItems = true;
            // With timestamp -1, any positive max age makes getFresh treat the entry as expired.
            timestamp = -1;
            total = 0;
        }
        public void setData(Object data) {
            this.data = data;
            timestamp = (int)(System.currentTimeMillis() / 1000);
        }
        public void setParams(ArrayList params) {
            this.params = params;
        }
    }

    /** 如果有对应的自定义PREF缓存，载入 */
    public static Object loadCached(Class<?> cls) {
        // Only classes marked CustomParsed are read back. Fastjson parses the stored string when
        // JSONType is present, otherwise CustomSerializer parses it when Route is present; with
        // neither annotation the result is null even if a string was stored.
        Object cachedData = null;
        if(cls != null && cls.isAnnotationPresent(CustomParsed.class)) { //有自定义缓存设置
            String prefCache = PrefStore.getString(PREF_CACHE, cls.getCanonicalName(), null);
            if(!TextUtils.isEmpty(prefCache)) { //可以缓存
                if(cls.isAnnotationPresent(JSONType.class)) { //使用Fastjson解析
                    cachedData = JSON.parseObject(prefCache, cls);
                } else if(cls.isAnnotationPresent(Route.class)) { //使用自定义解析
                    cachedData = CustomSerializer.parse(prefCache, cls);
                }
            }
        }
        return cachedData;
    }

    /** 如果有对应的自定义PREF缓存，保存标记，下次直接载入 */
    public static void saveToPreferences(Class<?> cls, String value) {
        if (cls != null && value != null && cls.isAnnotationPresent(CustomParsed.class)) { //有自定义缓存设置
            // Overwrites any earlier value for this class; the companion "_time" entry records the
            // save moment in seconds.
            PrefStore.putString(PREF_CACHE, cls.getCanonicalName(), value); //清理或更新
            int timestamp = (int)(System.currentTimeMillis() / 1000);
            PrefStore.putInt(PREF_CACHE, cls.getCanonicalName() + "_time", timestamp); //更新时间
        }
    }

    /**
     * Resets the entry in place instead of removing it. Its page becomes -1, so the next paged
     * storeResult restarts the cursor at 0. cls is only checked for null.
     */
    public static void evict(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return ;
        }
        CacheEntry cached = cache.get(key);
        if(cached != null) {
            cached.clear();
        }
    }

    public static Object storeResult(Class<?> cls, String key, Object data) {
        if (cls == null || key == null || data == null) {
            return data;
        }
        // Classes without any of the three cache annotations, and null data, bypass caching and
        // get the data back unchanged.
        if (!cls.isAnnotationPresent(PagedCacheConfig.class) && !cls.isAnnotationPresent(CacheDuration.class) && !cls.isAnnotationPresent(PagingConfig.class)) {
            return data;
        }
        Field pageField = null;
        Field maxIdField = null;
        int pageLimit = -1;
        // The PagedCacheConfig search walks the data object graph for fields marked PageField and
        // MaxIdField. If PagingConfig is also present, the block below replaces the limit and may
        // replace these fields.
        if (cls.isAnnotationPresent(PagedCacheConfig.class)) {
            // find list/array field and page related
            pageLimit = cls.getAnnotation(PagedCacheConfig.class).limit();
            try {
                pageField = findAnnotatedField(data, PagedCacheConfig.class, PageField.class);
                maxIdField = findAnnotatedField(data, PagedCacheConfig.class, MaxIdField.class);
            } catch (IllegalAccessException e) {
            }
        }
        ArrayList<Field> jsonField = null;
        if(cls.isAnnotationPresent(PagingConfig.class)) {
            jsonField = new ArrayList<Field>();
            pageLimit = cls.getAnnotation(PagingConfig.class).limit();
            // getFields sees only public fields. A field marked PageField is not also taken as a
            // MaxId or Json field, and a later match of the same kind replaces an earlier one.
            Field[] fields = cls.getFields();
            if (fields != null) {
                for (Field f : fields) {
                    if (f.isAnnotationPresent(PageField.class)) {
                        pageField = f;
                    } else if (f.isAnnotationPresent(MaxIdField.class)) {
                        maxIdField = f;
                    } else if (f.isAnnotationPresent(JsonField.class)) {
                        jsonField.add(f);
                    }
                }
            }
        }
        CacheEntry cached = cache.get(key);
        if(pageField != null) {
            if(cached == null) {
                cached = new CacheEntry(new ArrayList<Object>(), 0);
                cache.put(key, cached);
            } else if(cached.page < 0) {
                cached.page = 0;
                cached.maxId = 0;
                cached.hasMoreItems = true;
                cached.total = 0;
            }
            if(cached.data == null) {
                cached.data = new ArrayList<Object>();
            }
            // Items accumulate across calls, and this list, not the response object, is what
            // storeResult returns.
            ArrayList<Object> allItems = (ArrayList<Object>) cached.data;
            try {
                // append items to list
                pageField.setAccessible(true);
                // findHolder finds the object, data itself or one nested inside it, that declares
                // pageField, so the field is read on the right instance. The annotation it
                // requires depends on which config found the field.
                Object list = pageField.get(findHolder(data, jsonField == null ? PagedCacheConfig.class : PagingConfig.class, pageField));
                if(list == null) {
                    cached.hasMoreItems = false;
                } else if(list.getClass().isArray()) {
                    int count = Array.getLength(list);
                    if(count > 0) {
                        for(int i = 0; i < count; i++) {
                            allItems.add(Array.get(list, i));
                        }
                        // Example: with limit 20, a page of 15 items sets hasMoreItems to false; a
                        // full page of 20 leaves it unchanged.
                        if (pageLimit > 0 && count < pageLimit) {
                            cached.hasMoreItems = false;
                        }
                    } else {
                        cached.hasMoreItems = false;
                    }
                } else if(list instanceof Collection<?>) {
                    Collection<?> clist = (Collection<?>)list;
                    if(!clist.isEmpty()) {
                        allItems.addAll(clist);
                        if (pageLimit > 0 && clist.size() < pageLimit) {
                            cached.hasMoreItems = false;
                        }
                    } else {
                        cached.hasMoreItems = false;
                    }
                } else {
                    // A value that is neither an array nor a Collection is appended as one item.
                    allItems.add(list);
                }
                pageField.setAccessible(false);
                // check if has more
                if(maxIdField != null) {
                    maxIdField.setAccessible(true);
                    // The int read here is treated as the server's total and overrides the
                    // page-size check above. Example: total 45 with 45 items accumulated gives
                    // hasMoreItems false.
                    int totalItems = maxIdField.getInt(findHolder(data, jsonField == null ? PagedCacheConfig.class : PagingConfig.class, maxIdField));
                    cached.total = totalItems;
                    cached.hasMoreItems = totalItems > allItems.size();
                    maxIdField.setAccessible(false);
                }
                // find the last item
                if(getPagingMode(cls) == PagingMode.MAX_ID && allItems.size() > 0 && allItems.get(0) != null) {
                    Object last = allItems.get(allItems.size() - 1);
                    Field[] fields = last.getClass().getFields();
                    Field idField = null;
                    if (fields != null) {
                        for (Field f : fields) {
                            if (f.isAnnotationPresent(IdField.class)) {
                                idField = f;
                                break;
                            }
                        }
                    }
                    if(idField != null) {
                        idField.setAccessible(true);
                        cached.maxId = idField.getInt(last);
                        idField.setAccessible(false);
                    }
                }
                // Json fields are read from data directly rather than through findHolder, and
                // empty arrays count as absent. If any value remains, the values are saved as
                // params and paging is marked finished.
                if(jsonField != null && jsonField.size() > 0) {
                    // store param
                    ArrayList<Object> paramsTosave = new ArrayList<Object>();
                    for(Field fptr: jsonField) {
                        fptr.setAccessible(true);
                        Object param = fptr.get(data);
                        if (param != null && param.getClass().isArray() && Array.getLength(param) == 0) {
                            param = null;
                        }
                        fptr.setAccessible(false);
                        if(param != null) {
                            paramsTosave.add(param);
                        }
                    }
                    if(paramsTosave.size() != 0) {
                        cached.hasMoreItems = false;
                        cached.setParams(paramsTosave);
                    }
                }
            } catch (IllegalAccessException e) {

            }
            // Counts the pages stored since the last reset: a new entry starts at 0 and reads 1
            // after its first store.
            cached.page++;
        } else {
            // In the non-paged case the whole response is replaced and its timestamp refreshed.
            if(cached != null) {
                cached.setData(data);
            } else {
                cached = new CacheEntry(data);
                cache.put(key, cached);
            }
        }
        return cached.data;
    }


    /**
     * Depth-first search through declared fields for the object that declares the given field.
     * Every object along the path must carry the annotation, so the search stops at objects whose
     * class lacks it. Fields are compared by toString, which includes the declaring class, type
     * and name.
     */
    private static Object findHolder(Object holder, Class<? extends Annotation> annotation, Field field)
            throws IllegalAccessException {
        if (holder == null) {
            return null;
        }
        Class<?> cls = holder.getClass();
        if (!cls.isAnnotationPresent(annotation)) {
            return null;
        }
        Field[] fields = holder.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.toString().equals(field.toString())) {
                return holder;
            }
            f.setAccessible(true);
            Object ret = findHolder(f.get(holder), annotation, field);
            f.setAccessible(false);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as findHolder, but returns the first declared field carrying
     * fieldAnnotation, checking each object's fields in the order reflection lists them before
     * descending into them.
     */
    private static Field findAnnotatedField(Object holder, Class<? extends Annotation> holderAnnotation,
            Class<? extends Annotation> fieldAnnotation) throws IllegalAccessException {
        if (holder == null) {
            return null;
        }
        Class<?> cls = holder.getClass();
        if (!cls.isAnnotationPresent(holderAnnotation)) {
            return null;
        }
        Field[] fields = holder.getClass().getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(fieldAnnotation)) {
                return f;
            }
            f.setAccessible(true);
            Field ret = findAnnotatedField(f.get(holder), holderAnnotation, fieldAnnotation);
            f.setAccessible(false);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }


    /**
     * PagedCacheConfig takes precedence when both annotations are present; the result is null when
     * neither is.
     */
    public static PagingMode getPagingMode(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        if (cls.isAnnotationPresent(PagedCacheConfig.class)) {
            return cls.getAnnotation(PagedCacheConfig.class).mode();
        } else if (cls.isAnnotationPresent(PagingConfig.class)) {
            return cls.getAnnotation(PagingConfig.class).mode();
        } else {
            return null;
        }
    }

    /**
     * Only PagedCacheConfig and CacheDuration classes are read here, so a class with only
     * PagingConfig gets null although storeResult stores it. getFresh may clear a stale entry as a
     * side effect.
     */
    public static Object getCached(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return null;
        }
        if (cls.isAnnotationPresent(PagedCacheConfig.class)) {
            CacheEntry cached = cache.get(key);
            return cached == null ? null : cached.getFresh(cls.getAnnotation(PagedCacheConfig.class).maxAgeSeconds());
        } else if (cls.isAnnotationPresent(CacheDuration.class)) {
            CacheEntry cached = cache.get(key);
            return cached == null ? null : cached.getFresh(cls.getAnnotation(CacheDuration.class).maxAgeSeconds());
        } else {
            return null;
        }
    }

    /**
     * Uses the same precedence as getPagingMode.
     */
    public static String getPageKey(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        if (cls.isAnnotationPresent(PagedCacheConfig.class)) {
            return cls.getAnnotation(PagedCacheConfig.class).pageKey();
        } else if (cls.isAnnotationPresent(PagingConfig.class)) {
            return cls.getAnnotation(PagingConfig.class).pageKey();
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when there is no entry or the class is not paged; otherwise the count of pages
     * stored since the last reset.
     */
    public static int getPage(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return -1;
        }
        if(cls.isAnnotationPresent(PagedCacheConfig.class) || cls.isAnnotationPresent(PagingConfig.class)) {
            CacheEntry cached = cache.get(key);
            if(cached != null) {
                return cached.page;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Uses the same precedence as getPageKey.
     */
    public static String getMaxIdKey(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        if (cls.isAnnotationPresent(PagedCacheConfig.class)) {
            return cls.getAnnotation(PagedCacheConfig.class).maxIdKey();
        } else if (cls.isAnnotationPresent(PagingConfig.class)) {
            return cls.getAnnotation(PagingConfig.class).maxIdKey();
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when there is no entry or the class is not paged; otherwise the id taken from the
     * last item in MAX_ID mode.
     */
    public static int getMaxId(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return -1;
        }
        if(cls.isAnnotationPresent(PagedCacheConfig.class) || cls.isAnnotationPresent(PagingConfig.class)) {
            CacheEntry cached = cache.get(key);
            if(cached != null) {
                return cached.maxId;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Reports false whenever there is no entry, so callers do not request further pages without
     * cached state.
     */
    public static boolean hasMore(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return false;
        }
        if(cls.isAnnotationPresent(PagedCacheConfig.class) || cls.isAnnotationPresent(PagingConfig.class)) {
            CacheEntry cached = cache.get(key);
            if(cached != null) {
                return cached.hasMoreItems;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Holds the value from the MaxIdField when one was read; 0 otherwise.
     */
    public static int getTotal(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return 0;
        }
        if(cls.isAnnotationPresent(PagedCacheConfig.class) || cls.isAnnotationPresent(PagingConfig.class)) {
            CacheEntry cached = cache.get(key);
            if(cached != null) {
                return cached.total;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }


    /**
     * Only PagingConfig classes carry params. The result is the saved list, or null if none was
     * saved, while the other cases return the Integer 0.
     */
    public static Object getParams(Class<?> cls, String key) {
        if (cls == null || key == null) {
            return 0;
        }
        if(cls.isAnnotationPresent(PagingConfig.class)) {
            CacheEntry cached = cache.get(key);
            if(cached != null) {
                return cached.params;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

}
