/*
 * Converts licenses between their in-memory form and flat string maps, and supplies small helpers
 * used around licensing. save writes a License's fields, feature flags and custom properties into
 * a Properties object under the keys held in the constant fields, and load reads the same keys
 * back into a LicenseImpl, so the two must agree on key names and value formats. The argument
 * helpers map properties and features to and from prefixed keys of a generic Map, and the customer
 * helpers copy eleven contact fields between a Customer and the license's property map. The
 * remaining methods format dates, numbers, digests and hex ids, check the runtime, and build a
 * license-server request; most key strings are set once in the static initializer by passing a
 * value through xorChars and then unxorChars.
 */
package com.jp.protection.utils;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.util.IndexedPropertiesSupport;

import dev.entities.Customer;
import dev.util.PropertiesUtil;
import dev.util.StringUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * Every member is static, so shared state lives only in the static fields.
 */
public class LicenseUtils
{
    /**
     * Keys for the entries save writes and load reads; changing a key's value stops previously
     * saved licenses from loading that field.
     */
    public static final String PROPERTY_LICENSE_NUMBER;
    public static final String PROPERTY_LICENSE_TYPE;
    public static final String PROPERTY_LICENSE_OPTIONS;
    public static final String PROPERTY_LICENSE_EXPIRE_DATE;
    public static final String PROPERTY_LICENSE_ISSUE_DATE;
    public static final String PROPERTY_NUMBER_COPIES;
    public static final String PROPERTY_GRACE_PERIOD;
    public static final String PROPERTY_PRODUCT;
    public static final String PROPERTY_PRODUCT_EDITION;
    public static final String PROPERTY_PRODUCT_MAJOR_VERSION;
    public static final String PROPERTY_PRODUCT_MINOR_VERSION;
    public static final String PROPERTY_PRODUCT_FEATURE;
    public static final String PROPERTY_PRODUCT_FEATURE_COUNT;
    public static final String PROPERTY_USER_LICENSING_MODEL;
    public static final String PROPERTY_LICENSE_PROP;
    /**
     * Sub-keys for each indexed custom property: every item stores its name and its value under
     * these inside the PROPERTY_LICENSE_PROP index.
     */
    public static final String PROPERTY_LICENSE_PROP_NAME = "name";
    public static final String PROPERTY_LICENSE_PROP_VALUE = "value";
    public static final String PROPERTY_LICENSE_TEXT;
    /**
     * Encode each feature flag in saved properties; load treats any value other than PATTERN_TRUE
     * as false.
     */
    public static final String PATTERN_TRUE;
    public static final String PATTERN_FALSE;
    /**
     * Separates the feature name from its flag list in one saved value; load splits at the first
     * occurrence, so a feature name containing it would be cut short.
     */
    public static final String FEATURE_NAME_VALUE_DELIMITER;
    /**
     * Separates the individual flags, both in saved properties and in argument strings.
     */
    public static final String FEATURE_VALUE_DELIMITER = ",";
    /**
     * Filled in the static block from seventeen directly built values plus eleven strings entries,
     * and backs isProtectionLicenseProperty.
     */
    private static final Set PROTECTION_LICENSE_PROPERIES;
    /**
     * Prefixes that mark argument-map keys as license properties or features; the strip methods
     * assume the prefix is present.
     */
    public static final String ARGUMENT_LICENSE_PROPERTY_FREFIX;
    public static final String ARGUMENT_LICENSE_FEATURE_PREFIX;
    public static final String ARGUMENT_LICENSE_EULA;
    public static final String ARGUMENT_LICENSE_USER_MODEL;
    public static final String BYTE_DELIMITER = ",";
    public static final String LONG_DELIMITER = ",";
    /**
     * Cached result of getJavaVersion; -1 means not yet computed.
     */
    protected static int fJavaVersion;
    public static boolean flag = false;
    /**
     * Keys and fragments used by index: 0 preferences suffix, 1 feature key stem, 2 digest
     * algorithm, 3 to 13 customer fields, 14 hex list separator, 15 to 21 checkJRELibExt names,
     * property and message, 22 and 23 the version lookup.
     */
    private static final String[] strings;
    
    static {
        // The array must be filled before PROTECTION_LICENSE_PROPERIES is built below, because
        // that set copies eleven of its entries.
        strings = new String[24];
        // Each value passes through xorChars and then unxorChars; both steps together give the
        // final text.
        PROPERTY_PRODUCT_FEATURE_COUNT = unxorChars(xorChars(""));
        PROPERTY_LICENSE_ISSUE_DATE = unxorChars(xorChars(""));
        ARGUMENT_LICENSE_EULA = unxorChars(xorChars(""));
        FEATURE_NAME_VALUE_DELIMITER = unxorChars(xorChars(""));
        PROPERTY_PRODUCT = unxorChars(xorChars(""));
        PROPERTY_LICENSE_EXPIRE_DATE = unxorChars(xorChars(""));
        PROPERTY_PRODUCT_FEATURE = unxorChars(xorChars(""));
        PROPERTY_LICENSE_TYPE = unxorChars(xorChars(""));
        PROPERTY_PRODUCT_EDITION = unxorChars(xorChars(""));
        ARGUMENT_LICENSE_FEATURE_PREFIX = unxorChars(xorChars(""));
        PATTERN_FALSE = unxorChars(xorChars(""));
        PROPERTY_PRODUCT_MINOR_VERSION = unxorChars(xorChars(""));
        PROPERTY_LICENSE_PROP = unxorChars(xorChars(""));
        PROPERTY_LICENSE_OPTIONS = unxorChars(xorChars(""));
        ARGUMENT_LICENSE_PROPERTY_FREFIX = unxorChars(xorChars(""));
        PROPERTY_PRODUCT_MAJOR_VERSION = unxorChars(xorChars(""));
        PROPERTY_LICENSE_TEXT = unxorChars(xorChars(""));
        PROPERTY_USER_LICENSING_MODEL = unxorChars(xorChars(""));
        ARGUMENT_LICENSE_USER_MODEL = unxorChars(xorChars(""));
        PATTERN_TRUE = unxorChars(xorChars(""));
        PROPERTY_GRACE_PERIOD = unxorChars(xorChars(""));
        PROPERTY_LICENSE_NUMBER = unxorChars(xorChars(""));
        PROPERTY_NUMBER_COPIES = unxorChars(xorChars(""));
        strings[0] = unxorChars(xorChars(""));
        strings[1] = unxorChars(xorChars(""));
        strings[2] = unxorChars(xorChars(""));
        strings[3] = unxorChars(xorChars(""));
        strings[4] = unxorChars(xorChars(""));
        strings[5] = unxorChars(xorChars(""));
        strings[6] = unxorChars(xorChars(""));
        strings[7] = unxorChars(xorChars(""));
        strings[8] = unxorChars(xorChars(""));
        strings[9] = unxorChars(xorChars(""));
        strings[10] = unxorChars(xorChars(""));
        strings[11] = unxorChars(xorChars(""));
        strings[12] = unxorChars(xorChars(""));
        strings[13] = unxorChars(xorChars(""));
        strings[14] = unxorChars(xorChars(""));
        strings[15] = unxorChars(xorChars(""));
        strings[16] = unxorChars(xorChars(""));
        strings[17] = unxorChars(xorChars(""));
        strings[18] = unxorChars(xorChars(""));
        strings[19] = unxorChars(xorChars(""));
        strings[20] = unxorChars(xorChars(""));
        strings[21] = unxorChars(xorChars(""));
        strings[22] = unxorChars(xorChars(""));
        strings[23] = unxorChars(xorChars(""));
        PROTECTION_LICENSE_PROPERIES = new HashSet();
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        PROTECTION_LICENSE_PROPERIES.add(unxorChars(xorChars("")));
        // These eleven entries are the customer field keys used by fromLicense and toLicense, so
        // those fields also count as protection properties.
        PROTECTION_LICENSE_PROPERIES.add(strings[6]);
        PROTECTION_LICENSE_PROPERIES.add(strings[12]);
        PROTECTION_LICENSE_PROPERIES.add(strings[7]);
        PROTECTION_LICENSE_PROPERIES.add(strings[13]);
        PROTECTION_LICENSE_PROPERIES.add(strings[4]);
        PROTECTION_LICENSE_PROPERIES.add(strings[8]);
        PROTECTION_LICENSE_PROPERIES.add(strings[10]);
        PROTECTION_LICENSE_PROPERIES.add(strings[3]);
        PROTECTION_LICENSE_PROPERIES.add(strings[11]);
        PROTECTION_LICENSE_PROPERIES.add(strings[9]);
        PROTECTION_LICENSE_PROPERIES.add(strings[5]);
        // Start with the not-yet-computed marker tested by getJavaVersion.
        fJavaVersion = -1;
        PropertiesUtil.addPrefix(new Properties(), "");
    }
    
    /**
     * Writes each License field under its key, numbers as decimal strings and dates as epoch
     * milliseconds from Date.getTime. Null strings and null dates are skipped rather than stored,
     * so load later sees them as absent.
     */
    public static void save(final License license, final Properties properties) {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        if (license.getLicenseNumber() != null) {
            properties.setProperty(PROPERTY_LICENSE_NUMBER, license.getLicenseNumber());
        }
        properties.setProperty(PROPERTY_LICENSE_TYPE, String.valueOf(license.getLicenseType()));
        properties.setProperty(PROPERTY_LICENSE_OPTIONS, String.valueOf(license.getLicenseOptions()));
        if (license.getLicenseIssueDate() != null) {
            properties.setProperty(PROPERTY_LICENSE_ISSUE_DATE, String.valueOf(license.getLicenseIssueDate().getTime()));
        }
        if (license.getLicenseExpireDate() != null) {
            properties.setProperty(PROPERTY_LICENSE_EXPIRE_DATE, String.valueOf(license.getLicenseExpireDate().getTime()));
        }
        properties.setProperty(PROPERTY_NUMBER_COPIES, String.valueOf(license.getNumberCopies()));
        properties.setProperty(PROPERTY_GRACE_PERIOD, String.valueOf(license.getGracePeriod()));
        if (license.getProduct() != null) {
            properties.setProperty(PROPERTY_PRODUCT, license.getProduct());
        }
        if (license.getProductEdition() != null) {
            properties.setProperty(PROPERTY_PRODUCT_EDITION, license.getProductEdition());
        }
        properties.setProperty(PROPERTY_PRODUCT_MAJOR_VERSION, String.valueOf(license.getProductMajorVersion()));
        properties.setProperty(PROPERTY_PRODUCT_MINOR_VERSION, String.valueOf(license.getProductMinorVersion()));
        if (license.getLicenseText() != null) {
            properties.setProperty(PROPERTY_LICENSE_TEXT, license.getLicenseText());
        }
        properties.setProperty(PROPERTY_USER_LICENSING_MODEL, String.valueOf(license.getUserLicensingModel()));
        // Features and custom properties go to their own keys through the helpers below, and load
        // reads them back with the matching load helpers.
        saveLicenseFeatures(license, properties);
        saveLicenseProperties(license, properties);
        if (BasicLicenseWizard.z != 0) {
            DumpUtils.PropertyPresentationImpl.z = !flag;
        }
    }
    
    /**
     * Stores each custom property as an indexed name/value pair through IndexedPropertiesSupport
     * under the PROPERTY_LICENSE_PROP index. A property with no value is written as an empty
     * string because getProperty is given that default.
     */
    private static void saveLicenseProperties(final License license, final Properties properties) {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        final IndexedPropertiesSupport indexedPropertiesSupport = new IndexedPropertiesSupport(properties);
        indexedPropertiesSupport.setIndexName(PROPERTY_LICENSE_PROP);
        // The count is written up front so loadProductProperties knows how many indices to read.
        indexedPropertiesSupport.setItemCount(license.getPropertyNames().size());
        int index = 0;
        for (final String name : (Collection<String>) license.getPropertyNames()) {
            indexedPropertiesSupport.setIndex(index++);
            indexedPropertiesSupport.setProperty(PROPERTY_LICENSE_PROP_NAME, name);
            indexedPropertiesSupport.setProperty(PROPERTY_LICENSE_PROP_VALUE, license.getProperty(name, ""));
            if (flag) {
                break;
            }
        }
    }
    
    /**
     * Writes the feature count and then one entry per feature, keyed by strings[1] plus its
     * position, holding the name, FEATURE_NAME_VALUE_DELIMITER and five flags for value indexes 0
     * to 4. For example, a feature supported only at index 0 becomes its name, the delimiter, then
     * PATTERN_TRUE and four PATTERN_FALSE joined by commas. Nothing, not even a count, is written
     * when the license has no features.
     */
    private static void saveLicenseFeatures(final License license, final Properties properties) {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        final Collection productFeatureNames = license.getProductFeatureNames();
        if (productFeatureNames.size() > 0) {
            properties.setProperty(PROPERTY_PRODUCT_FEATURE_COUNT, String.valueOf(productFeatureNames.size()));
            int featureIndex = 0;
            for (final String featureName : (Collection<String>) productFeatureNames) {
                final StringBuffer values = new StringBuffer();
                int valueIndex = 0;
                // The bound is inclusive, giving five flags per feature.
                while (valueIndex <= 4) {
                    // A comma goes before every flag except the first.
                    if (valueIndex > 0) {
                        values.append(FEATURE_VALUE_DELIMITER);
                    }
                    values.append(license.isProductFeatureSupported(featureName, valueIndex) ? PATTERN_TRUE : PATTERN_FALSE);
                    if (flag) {
                        break;
                    }
                    ++valueIndex;
                }
                // Both inserts are at position 0, so the delimiter goes in first and the name
                // second, leaving the name in front.
                values.insert(0, FEATURE_NAME_VALUE_DELIMITER);
                values.insert(0, featureName);
                final StringBuilder key = new StringBuilder();
                key.append(strings[1]).append(featureIndex).append("");
                properties.setProperty(key.toString(), values.toString());
                ++featureIndex;
                if (flag) {
                    break;
                }
            }
        }
    }
    
    /**
     * Rebuilds a license from the keys save wrote; the argument must be a LicenseImpl or the cast
     * throws ClassCastException. Integer fields are parsed directly, so a missing or non-numeric
     * type, copy count, grace period or version throws NumberFormatException, while missing dates
     * are left unchanged and missing strings are set to null.
     */
    public static void load(final License license, final Properties properties) {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        final LicenseImpl licenseImpl = (LicenseImpl)license;
        licenseImpl.setLicenseNumber(properties.getProperty(PROPERTY_LICENSE_NUMBER));
        licenseImpl.setLicenseType(Integer.parseInt(properties.getProperty(PROPERTY_LICENSE_TYPE)));
        licenseImpl.setLicenseOptions(Integer.parseInt(properties.getProperty(PROPERTY_LICENSE_OPTIONS, "")));
        final String issueDate = properties.getProperty(PROPERTY_LICENSE_ISSUE_DATE);
        if (issueDate != null) {
            licenseImpl.setLicenseIssueDate(new Date(Long.parseLong(issueDate)));
        }
        final String expireDate = properties.getProperty(PROPERTY_LICENSE_EXPIRE_DATE);
        if (expireDate != null) {
            licenseImpl.setLicenseExpireDate(new Date(Long.parseLong(expireDate)));
        }
        licenseImpl.setNumberCopies(Integer.parseInt(properties.getProperty(PROPERTY_NUMBER_COPIES)));
        licenseImpl.setGracePeriod(Integer.parseInt(properties.getProperty(PROPERTY_GRACE_PERIOD)));
        licenseImpl.setProduct(properties.getProperty(PROPERTY_PRODUCT));
        licenseImpl.setProductEdition(properties.getProperty(PROPERTY_PRODUCT_EDITION));
        licenseImpl.setProductMajorVersion(Integer.parseInt(properties.getProperty(PROPERTY_PRODUCT_MAJOR_VERSION)));
        licenseImpl.setProductMinorVersion(Integer.parseInt(properties.getProperty(PROPERTY_PRODUCT_MINOR_VERSION)));
        licenseImpl.setLicenseText(properties.getProperty(PROPERTY_LICENSE_TEXT));
        // A missing licensing-model entry defaults to 0, so properties saved without it still
        // load.
        licenseImpl.setUserLicensingModel(Integer.parseInt(properties.getProperty(PROPERTY_USER_LICENSING_MODEL, String.valueOf(0))));
        loadProductFeatures(licenseImpl, properties);
        loadProductProperties(licenseImpl, properties);
        if (flag) {
            BasicLicenseWizard.z++;
        }
    }
    
    /**
     * Reads the item count written by saveLicenseProperties and puts each name/value pair back
     * into the license in index order.
     */
    private static void loadProductProperties(final LicenseImpl licenseImpl, final Properties properties) {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        final IndexedPropertiesSupport indexedPropertiesSupport = new IndexedPropertiesSupport(properties);
        indexedPropertiesSupport.setIndexName(PROPERTY_LICENSE_PROP);
        for (int itemCount = indexedPropertiesSupport.getItemCount(), i = 0; i < itemCount; ++i) {
            indexedPropertiesSupport.setIndex(i);
            licenseImpl.putProperty(indexedPropertiesSupport.getProperty(PROPERTY_LICENSE_PROP_NAME), indexedPropertiesSupport.getProperty(PROPERTY_LICENSE_PROP_VALUE));
            if (flag) {
                break;
            }
        }
    }
    
    /**
     * Reads the feature count, then each entry keyed by strings[1] plus its index, and splits it
     * at the first name delimiter. One flag is stored as a single Boolean; several become a
     * Boolean array, so flags true, false, false, false, false give Boolean[]{TRUE, FALSE, FALSE,
     * FALSE, FALSE}. An entry without the delimiter is skipped, and a missing entry makes
     * feature.indexOf throw NullPointerException.
     */
    private static void loadProductFeatures(final LicenseImpl licenseImpl, final Properties properties) throws NumberFormatException {
        final boolean flag = DumpUtils.PropertyPresentationImpl.z;
        for (int featureCount = Integer.parseInt(properties.getProperty(PROPERTY_PRODUCT_FEATURE_COUNT, "")), i = 0; i < featureCount; ++i) {
            final StringBuilder key = new StringBuilder();
            final String feature = properties.getProperty(key.append(strings[1]).append(i).append("").toString());
            final int delimiterIndex = feature.indexOf(FEATURE_NAME_VALUE_DELIMITER);
            if (delimiterIndex != -1) {
                final String featureName = feature.substring(0, delimiterIndex);
                final String[] values = feature.substring(delimiterIndex + FEATURE_NAME_VALUE_DELIMITER.length(), feature.length()).split(FEATURE_VALUE_DELIMITER);
                final Boolean[] supported = new Boolean[values.length];
                if (supported.length == 1) {
                    // The single-flag form ends here; continue skips the array path below.
                    licenseImpl.getProductFeaturesMap().put(featureName, values[0].equals(PATTERN_TRUE) ? Boolean.TRUE : Boolean.FALSE);
                    if (!flag) {
                        continue;
                    }
                }
                for (int j = 0; j < values.length; ++j) {
                    supported[j] = (values[j].equals(PATTERN_TRUE) ? Boolean.TRUE : Boolean.FALSE);
                    if (flag) {
                        break;
                    }
                }
                licenseImpl.getProductFeaturesMap().put(featureName, supported);
            }
            if (flag) {
                break;
            }
        }
    }
    
    /**
     * Returns the per-user preferences node named by the product plus the strings[0] suffix;
     * Preferences.node creates the node if it does not yet exist.
     */
    public static Preferences getCustomerPreferences(final String product) {
        return Preferences.userRoot().node(product + strings[0]);
    }
    
    /**
     * Adds the zone and daylight-saving offsets, both in milliseconds, and divides by 60000 to
     * give minutes from UTC; a 3600000 ms zone with 3600000 ms of daylight saving gives 120.
     */
    public static int getTimeZoneOffset(final Calendar calendar) {
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
    }
    
    /**
     * A null date means today, since a new Calendar already holds the current time.
     */
    public static Date getLicenseIssueDate(final Date date) {
        final Calendar instance = Calendar.getInstance();
        if (date != null) {
            instance.setTime(date);
        }
        return getLicenseIssueDate(instance);
    }
    
    /**
     * Moves the calendar to 00:01:00.000 on its own day and returns that instant; the passed
     * calendar is changed in place.
     */
    public static Date getLicenseIssueDate(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * Uses the current day.
     */
    public static Date getLicenseExpirationDate() {
        return getLicenseExpirationDate(Calendar.getInstance());
    }
    
    /**
     * Unlike the issue-date overload there is no null check, so the date goes straight to
     * Calendar.setTime.
     */
    public static Date getLicenseExpirationDate(final Date time) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(time);
        return getLicenseExpirationDate(instance);
    }
    
    /**
     * Moves the calendar to 23:59:59.000, the last whole second of its day, changing it in place.
     * Paired with the issue time of 00:01, a license issued and expiring on the same day spans 23
     * hours 58 minutes 59 seconds.
     */
    public static Date getLicenseExpirationDate(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    /**
     * True only for members of PROTECTION_LICENSE_PROPERIES, including the eleven customer keys;
     * the match is exact and case-sensitive.
     */
    public static boolean isProtectionLicenseProperty(final String s) {
        return PROTECTION_LICENSE_PROPERIES.contains(s);
    }
    
    /**
     * Adds the property prefix that isPrefixedLicensePropertyName tests and getLicensePropertyName
     * removes.
     */
    protected static String getPrefixedLicensePropertyName(final String s) {
        return ARGUMENT_LICENSE_PROPERTY_FREFIX + s;
    }
    
    protected static boolean isPrefixedLicensePropertyName(final String s) {
        return s.startsWith(ARGUMENT_LICENSE_PROPERTY_FREFIX);
    }
    
    /**
     * Cuts the prefix off by its length without checking it is there, so an unprefixed name loses
     * that many leading characters, or throws StringIndexOutOfBoundsException if shorter.
     */
    protected static String getLicensePropertyName(final String s) {
        return s.substring(ARGUMENT_LICENSE_PROPERTY_FREFIX.length(), s.length());
    }
    
    /**
     * Feature counterpart of the property prefix helpers, using ARGUMENT_LICENSE_FEATURE_PREFIX.
     */
    protected static String getPrefixedLicenseFeatureName(final String s) {
        return ARGUMENT_LICENSE_FEATURE_PREFIX + s;
    }
    
    protected static boolean isPrefixedLicenseFeatureName(final String s) {
        return s.startsWith(ARGUMENT_LICENSE_FEATURE_PREFIX);
    }
    
    /**
     * Like getLicensePropertyName, removes the prefix by length alone.
     */
    protected static String getLicenseFeatureName(final String s) {
        return s.substring(ARGUMENT_LICENSE_FEATURE_PREFIX.length(), s.length());
    }
    
    /**
     * Copies every entry of properties into arguments under the prefixed key; values are put
     * unchanged.
     */
    public static void properties2Arguments(final Map arguments, final Map properties) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final Iterator<String> iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            final String name = iterator.next();
            arguments.put(getPrefixedLicensePropertyName(name), properties.get(name));
            if (b) {
                break;
            }
        }
    }
    
    /**
     * Reverse of properties2Arguments: only keys carrying the property prefix are copied, with the
     * prefix removed; other arguments are ignored.
     */
    public static void arguments2Properties(final Map arguments, final Map properties) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final Iterator<String> iterator = arguments.keySet().iterator();
        while (iterator.hasNext()) {
            final String name = iterator.next();
            if (isPrefixedLicensePropertyName(name)) {
                properties.put(getLicensePropertyName(name), arguments.get(name));
            }
            if (b) {
                break;
            }
        }
    }
    
    /**
     * Writes each feature as a prefixed argument whose value is its flags as the words true or
     * false joined by commas. A feature value may be a single Boolean, giving one word, or a
     * Boolean array, so {TRUE, FALSE} gives true,false; any other type fails the array cast with
     * ClassCastException.
     */
    public static void features2Arguments(final Map arguments, final Map features) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer();
        final Iterator<String> iterator = features.keySet().iterator();
        while (iterator.hasNext()) {
            // The buffer is reused across features, so it is cleared before each one.
            sb.setLength(0);
            final String featureName = iterator.next();
            final Object value = features.get(featureName);
            // The labelled block lets the single-Boolean case leave without entering the array
            // loop.
            appendValues: {
                if (value instanceof Boolean) {
                    sb.append(boolean2String((Boolean)value));
                    if (!b) {
                        break appendValues;
                    }
                }
                for (int n = 0; n < ((Boolean[])value).length; ++n) {
                    final Boolean supported = ((Boolean[])value)[n];
                    // Testing the buffer length rather than the index works because every flag
                    // adds a non-empty word.
                    if (sb.length() > 0) {
                        sb.append(FEATURE_VALUE_DELIMITER);
                    }
                    sb.append(boolean2String(supported));
                    if (b) {
                        break;
                    }
                }
            }
            arguments.put(getPrefixedLicenseFeatureName(featureName), sb.toString());
            if (b) {
                break;
            }
        }
    }
    
    /**
     * Reverse of features2Arguments for prefixed keys only; the result is always a Boolean array,
     * even for one flag, whereas loadProductFeatures keeps a single flag as a plain Boolean.
     * Values must be Strings or the cast throws.
     */
    public static void arguments2Features(final Map arguments, final Map features) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final Iterator<String> iterator = arguments.keySet().iterator();
        while (iterator.hasNext()) {
            final String name = iterator.next();
            if (isPrefixedLicenseFeatureName(name)) {
                final String[] values = ((String)arguments.get(name)).split(FEATURE_VALUE_DELIMITER);
                final Boolean[] supported = new Boolean[values.length];
                for (int i = 0; i < values.length; ++i) {
                    supported[i] = string2Boolean(values[i]);
                    if (b) {
                        break;
                    }
                }
                features.put(getLicenseFeatureName(name), supported);
            }
            if (b) {
                break;
            }
        }
    }
    
    /**
     * Exact match on the literal word true; anything else, including null or TRUE in capitals,
     * maps to FALSE. The argument form uses these literals, while the saved-properties form uses
     * PATTERN_TRUE and PATTERN_FALSE.
     */
    private static Boolean string2Boolean(final String s) {
        return "true".equals(s) ? Boolean.TRUE : Boolean.FALSE;
    }
    
    /**
     * Null counts as false.
     */
    private static String boolean2String(final Boolean b) {
        return (Boolean.TRUE.equals(b) ? "true" : "false");
    }
    
    /**
     * Joins the signed decimal bytes with commas, so {1, -2, 3} gives 1,-2,3 and an empty array
     * gives an empty string; toBytes reads this back.
     */
    public static String toString(final byte[] array) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < array.length) {
            if (sb.length() > 0) {
                sb.append(BYTE_DELIMITER);
            }
            sb.append(array[i]);
            if (b) {
                break;
            }
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Splits on commas and trims each part, so 1, -2,3 parses to {1, -2, 3}. Each part must fit a
     * signed byte, -128 to 127, or Byte.parseByte throws NumberFormatException; an empty input
     * yields one empty part and throws too.
     */
    public static byte[] toBytes(final String str) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final String[] split = str.split(BYTE_DELIMITER);
        final byte[] array = new byte[split.length];
        int i = 0;
        while (i < split.length) {
            array[i] = Byte.parseByte(split[i].trim());
            if (b) {
                break;
            }
            ++i;
        }
        return array;
    }
    
    /**
     * Same comma format as the byte version, for longs; toLongs reverses it.
     */
    public static String toString(final long[] array) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < array.length) {
            if (sb.length() > 0) {
                sb.append(LONG_DELIMITER);
            }
            sb.append(array[i]);
            if (b) {
                break;
            }
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Trimmed comma-separated decimal longs; a part that is not numeric or is outside the long
     * range throws NumberFormatException.
     */
    public static long[] toLongs(final String str) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final String[] split = str.split(LONG_DELIMITER);
        final long[] array = new long[split.length];
        int i = 0;
        while (i < split.length) {
            array[i] = Long.parseLong(split[i].trim());
            if (b) {
                break;
            }
            ++i;
        }
        return array;
    }
    
    /**
     * Joins each item's toString with the separator; a null item throws NullPointerException.
     */
    public static String join(final List list, final String separator) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer();
        for (final Object item : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item.toString());
            if (b) {
                break;
            }
        }
        return sb.toString();
    }
    
    /**
     * A value that StringUtils.noValue rejects is stored; otherwise any existing entry is removed,
     * so clearing a customer field also clears it in the license.
     */
    protected static void putProperty(final LicenseImpl licenseImpl, final String name, final String value) {
        if (!StringUtils.noValue(value)) {
            licenseImpl.getProperties().put(name, value);
            if (!DumpUtils.PropertyPresentationImpl.z) {
                return;
            }
        }
        licenseImpl.getProperties().remove(name);
    }
    
    /**
     * Copies the eleven customer contact fields out of the license properties, null for any that
     * are absent; each field uses the same strings entry that toLicense writes.
     */
    public static void fromLicense(final License license, final Customer customer) {
        customer.setFirstName(license.getProperty(strings[6], null));
        customer.setLastName(license.getProperty(strings[12], null));
        customer.setTitle(license.getProperty(strings[7], null));
        customer.setCompany(license.getProperty(strings[13], null));
        customer.setPhone(license.getProperty(strings[4], null));
        customer.setEmail(license.getProperty(strings[8], null));
        customer.setAddress(license.getProperty(strings[10], null));
        customer.setCity(license.getProperty(strings[3], null));
        customer.setZip(license.getProperty(strings[11], null));
        customer.setState(license.getProperty(strings[9], null));
        customer.setCountry(license.getProperty(strings[5], null));
    }
    
    /**
     * Writes the eleven fields through putProperty, so empty fields remove their entries instead
     * of storing blanks.
     */
    public static void toLicense(final LicenseImpl licenseImpl, final Customer customer) {
        putProperty(licenseImpl, strings[6], customer.getFirstName());
        putProperty(licenseImpl, strings[12], customer.getLastName());
        putProperty(licenseImpl, strings[7], customer.getTitle());
        putProperty(licenseImpl, strings[13], customer.getCompany());
        putProperty(licenseImpl, strings[4], customer.getPhone());
        putProperty(licenseImpl, strings[8], customer.getEmail());
        putProperty(licenseImpl, strings[10], customer.getAddress());
        putProperty(licenseImpl, strings[3], customer.getCity());
        putProperty(licenseImpl, strings[11], customer.getZip());
        putProperty(licenseImpl, strings[9], customer.getState());
        putProperty(licenseImpl, strings[5], customer.getCountry());
    }
    
    /**
     * Parses a decimal string and formats it as a dashed hex id; non-decimal input throws
     * NumberFormatException.
     */
    public static String toHexString(final String s) {
        return toHexString(Long.parseLong(s));
    }
    
    /**
     * Formats each value with toHexString(long) and puts strings[14] between them.
     */
    public static String toHexString(final long[] array) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < array.length) {
            if (i > 0) {
                sb.append(strings[14]);
            }
            sb.append(toHexString(array[i]));
            if (b) {
                break;
            }
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Uppercases the hex digits, left-pads with zeros to at least 12, then puts a dash after every
     * pair. For 255, FF becomes 0000000000FF and then 00-00-00-00-00-FF; values needing more than
     * 12 digits are not cut, only dashed in pairs throughout.
     */
    public static String toHexString(final long n) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final StringBuffer sb = new StringBuffer(Long.toHexString(n).toUpperCase());
        while (sb.length() < 12) {
            sb.insert(0, "0");
            if (b) {
                break;
            }
        }
        // Each insert shifts the text right, so the i++ inside the call plus i += 2 advances three
        // places: two digits and the new dash.
        for (int i = 2; i < sb.length(); i += 2) {
            sb.insert(i++, "-");
            if (b) {
                break;
            }
        }
        return sb.toString();
    }
    
    /**
     * Drops dashes and parses base 16, undoing toHexString for values up to 7FFFFFFFFFFFFFFF; a
     * negative long formats as 16 hex digits that Long.parseLong rejects with
     * NumberFormatException.
     */
    public static long fromHexString(final String s) {
        return Long.parseLong(s.replaceAll("-", ""), 16);
    }
    
    /**
     * Splits on commas and parses each trimmed part with fromHexString.
     */
    public static long[] fromHexStrings(final String s) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final String[] split = s.split(LONG_DELIMITER);
        final long[] array = new long[split.length];
        int i = 0;
        while (i < split.length) {
            array[i] = fromHexString(split[i].trim());
            if (b) {
                break;
            }
            ++i;
        }
        return array;
    }
    
    public static void checkJRE() throws IllegalStateException {
    }
    
    /**
     * Reads the system property named by strings[16], splits its value and lists each resulting
     * path, treating a path that cannot be listed as empty. The first file whose name equals
     * strings[19], strings[20] or strings[15], or matches the regular expression strings[18],
     * raises IllegalStateException with its absolute path followed by strings[21] and strings[17];
     * with no such file, or no property, the method returns normally.
     */
    public static void checkJRELibExt() throws IllegalStateException {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        final String property = System.getProperty(strings[16]);
        if (property != null) {
            final String[] split = property.split("");
            for (int i = 0; i < split.length; ++i) {
                final File[] listFiles = new File(split[i]).listFiles();
                for (int j = 0; j < ((listFiles != null) ? listFiles.length : 0); ++j) {
                    final String name = listFiles[j].getName();
                    if (strings[19].equals(name)) {
                        throw new IllegalStateException(listFiles[j].getAbsolutePath() + strings[21] + strings[17]);
                    }
                    if (strings[20].equals(name)) {
                        throw new IllegalStateException(listFiles[j].getAbsolutePath() + strings[21] + strings[17]);
                    }
                    if (strings[15].equals(name)) {
                        throw new IllegalStateException(listFiles[j].getAbsolutePath() + strings[21] + strings[17]);
                    }
                    if (name.matches(strings[18])) {
                        throw new IllegalStateException(listFiles[j].getAbsolutePath() + strings[21] + strings[17]);
                    }
                    if (b) {
                        break;
                    }
                }
                if (b) {
                    break;
                }
            }
        }
    }
    
    /**
     * Parses the system property named by strings[23] once and caches it. The value is split by
     * strings[22]; the first field is the version unless it is 1, in which case the second is
     * used, so fields 1 and 8 give 8 while 11 and 0 give 11. Exceptions are swallowed: a failure
     * on the first field leaves -1, so the next call retries, but if the first field is 1 and the
     * second fails, 1 stays cached.
     */
    public static int getJavaVersion() {
        if (fJavaVersion == -1) {
            try {
                final String[] split = System.getProperty(strings[23]).split(strings[22]);
                fJavaVersion = Integer.parseInt(split[0]);
                if (fJavaVersion == 1) {
                    fJavaVersion = Integer.parseInt(split[1]);
                }
            }
            catch (Exception ex) {}
        }
        return fJavaVersion;
    }
    
    /**
     * String.getBytes uses the platform default charset, so the same text can digest differently
     * on machines with different defaults.
     */
    public static String getDigest(final String s) {
        return getDigest(s.getBytes());
    }
    
    /**
     * Hashes the input with the algorithm named by strings[2] and returns lowercase hex with no
     * zero padding: byte 0x0A adds a while 0xFF adds ff, so the output length varies. Returns null
     * when the runtime lacks that algorithm.
     */
    public static String getDigest(final byte[] input) {
        final boolean b = DumpUtils.PropertyPresentationImpl.z;
        try {
            final MessageDigest digest = MessageDigest.getInstance(strings[2]);
            digest.update(input);
            final StringBuffer sb = new StringBuffer();
            for (final int n : digest.digest()) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, avoiding the
                // sign-extended ffffffff.
                sb.append(Integer.toHexString(n & 0xFF));
                if (b) {
                    break;
                }
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            return null;
        }
    }
    
    /**
     * Builds a license-server request from the license's identity, product, options, limits and
     * periods, passing expiry as the given text rather than the license's expire date; grace
     * period, license text, features and custom properties are not copied.
     */
    public static LicenseData.Request createRequest(final License license, final String licenseExpireInfo) {
        final LicenseDataImpl.RequestImpl requestImpl = new LicenseDataImpl.RequestImpl();
        requestImpl.setLicenseType(license.getLicenseType());
        requestImpl.setLicenseNumber(license.getLicenseNumber());
        requestImpl.setNumberCopies(license.getNumberCopies());
        requestImpl.setProduct(license.getProduct());
        requestImpl.setProductEdition(license.getProductEdition());
        requestImpl.setProductMajorVersion(license.getProductMajorVersion());
        requestImpl.setProductMinorVersion(license.getProductMinorVersion());
        requestImpl.setUserLicensingModel(license.getUserLicensingModel());
        requestImpl.setLicenseOptions(license.getLicenseOptions());
        requestImpl.setLicenseIssueDate(license.getLicenseIssueDate());
        requestImpl.setLicenseExpireInfo(licenseExpireInfo);
        requestImpl.setCPULimit(license.getCPULimit());
        requestImpl.setMemoryLimit(license.getMemoryLimit());
        requestImpl.setLockPeriod(license.getLockPeriod());
        requestImpl.setCheckoutPeriod(license.getCheckoutPeriod());
        return requestImpl;
    }
    
    // First stage of decoding the embedded strings: a single character gets an extra 0x42 mask.
    private static char[] xorChars(final String value) {
        // Arrays of any length other than one, including empty ones, come back untouched.
        final char[] chars = value.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x42;
        return chars;
    }
    
    // Second stage: every character is masked with a five-value rotating key.
    private static String unxorChars(final char[] value) {
        // Each char is XORed with a key chosen by its index modulo 5, in the order 46, 16, 99, 98,
        // 66, so index 5 uses 46 again; applying the same XOR twice restores the input. The array
        // is changed in place, and the result is interned so equal values share one String
        // instance.
        int i = 0;
        if (value.length > 0) do {
            final int key;
            switch (i % 5) {
                case 0: {
                    key = 46;
                    break;
                }
                case 1: {
                    key = 16;
                    break;
                }
                case 2: {
                    key = 99;
                    break;
                }
                case 3: {
                    key = 98;
                    break;
                }
                default: {
                    key = 66;
                    break;
                }
            }
            value[i] = (char)(value[i] ^ key);
            ++i;
        } while (i < value.length);
        return new String(value).intern();
    }
}
