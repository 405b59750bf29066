package com.renreria.tinyscanfree;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * For tests that share files through the FileProvider: it keeps each authority's roots in a static
 * map, which outlives the storage folders of the test that filled it.
 */
public class FileProviderRoots extends ExternalResource {
    @Override
    protected void before() throws Exception {
        forget();
    }

    @Override
    protected void after() {
        try {
            forget();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
