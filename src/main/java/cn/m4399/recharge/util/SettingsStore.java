/*
 * Keeps string settings in a java.util.Properties file inside an app-private directory, with each
 * key and each value encrypted by DesCipher as hex text. Every read loads the whole file. Every
 * write loads it, merges the new encrypted pairs over it and stores it back, so only the file
 * location is kept between calls. Lookups work because DesCipher.encrypt gives the same output for
 * the same input, so an encrypted key matches the stored one.
 */
package cn.m4399.recharge.util;

import android.content.Context;

import cn.m4399.recharge.crypto.DesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

public class SettingsStore {

    private Context context;
    private String dirName;
    private String fileName;

    public SettingsStore(Context context, String dirName, String fileName) {
        this.dirName = dirName;
        this.fileName = fileName;
        this.context = context.getApplicationContext();
    }

    /**
     * 读取一项设置数据.<br/>
     * 该方法根据键(Key)从设置数据文件中读取出一项相应的值
     *
     * @param key 键
     * @return 键值, 读取失败时，返回null
     */
    private String getProperty(String key) {
        Properties properties = loadProperties();
        if (properties != null) {
            // Only encrypted keys are stored, so the key is encrypted again to find its entry;
            // e.g. after putValue("a", "b"), encrypt("a") finds the stored encrypt("b"), which
            // decrypts back to "b".
            String value = properties.getProperty(DesCipher.encrypt(key));
            if (value != null) {
                // If decrypt fails it returns the stored hex text unchanged, and that text comes
                // back as the value.
                value = DesCipher.decrypt(value);
            }
            return value;
        }

        return null;
    }

    /**
     * 读取数据文件中的数据集.<br/>
     * 该方法从设置数据文件中读取出一个Properties中保存的数据集
     *
     * @return 数据集
     */
    private Properties loadProperties() {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            // getDir creates the directory when it is missing, with private access for the app.
            File dir = context.getDir(dirName, Context.MODE_PRIVATE);
            File file = new File(dir, fileName);
            // Creating an empty file first lets a fresh store load as an empty Properties.
            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.exists()) {
                fis = new FileInputStream(file);
                properties.load(fis);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Never null: any failure is printed, and the properties loaded so far, often none, are
        // returned.
        return properties;
    }

    /**
     * 保存当前配置数据到持久化数据文件中.<br/>
     * 该方法将当前Properties中保存的数据集写入至持久化设置文件中
     *
     * @param properties 设置数据
     */
    private void saveProperties(Properties properties) {
        FileOutputStream fos = null;
        try {
            File dir = context.getDir(dirName, Context.MODE_PRIVATE);
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            if (file.exists()) {
                fos = new FileOutputStream(file);
                // FileOutputStream truncates the file, so the whole set replaces the old content;
                // with null comments, store writes only its date comment line.
                properties.store(fos, null);
                fos.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回一项配置数据.<br/>
     * 该方法根据键(Key)读取配置数据
     *
     * @param key          键
     * @param defaultValue 默认值, 配置项不存在时，返回默认值
     * @return 键值, 配置项不存在时，返回默认值
     */
    public String getString(String key, String defaultValue) {
        String value = getProperty(key);
        // An absent key and an unreadable file both give null here, and so both give defaultValue.
        return (value != null) ? value : defaultValue;
    }

    /**
     * 设置一组数据至数据文件中.<br/>
     * {@code
     * HashMap<String, String> values = new HashMap<String, String>();
     * values.put("123" , "abc");
     * values.put("456" , "xyz");
     * store.putValues(values);
     * }
     *
     * @param values 键/值映射组
     */
    public void putValues(HashMap<String, String> values) {
        Properties newProperties = new Properties();
        for (String key : values.keySet()) {
            String value = values.get(key);
            // Keys and values must not be null: encrypt passes null through, and Properties.put
            // throws NullPointerException on it.
            newProperties.put(DesCipher.encrypt(key), DesCipher.encrypt(value));
        }

        // putAll lets the new pairs overwrite stored entries with the same encrypted key, while
        // all other entries are kept.
        Properties properties = loadProperties();
        properties.putAll(newProperties);
        saveProperties(properties);
    }

    /**
     * 设置一项数据.<br/>
     * 若存在键为key的数据，则更新该数据；否则添加数据至对应的配置项中
     *
     * @param key   键
     * @param value 值
     */
    public void putValue(String key, String value) {
        Properties newPropertie = new Properties();
        // The same merge and rewrite as putValues for a single pair, so the whole file is
        // rewritten even for one value.
        newPropertie.put(DesCipher.encrypt(key), DesCipher.encrypt(value));

        Properties properties = loadProperties();
        properties.putAll(newPropertie);
        saveProperties(properties);
    }
}
