/*
 * Fills annotated fields of an activity from the configuration by reflection. autowired reads
 * @Configuration on the activity's runtime class, uses its type to pick a ConfigManager and its
 * value to fetch one ConfigTable. It then gives each declared field marked @Value the entry under
 * its key, with the annotation's def text, parsed to the field's type, as fallback. Classes
 * without @Configuration, or whose manager lookup gives null, are left untouched.
 */
package com.miui.cit.manager;

import android.text.TextUtils;

import com.miui.cit.utils.CitLog;
import com.miui.cit.view.BaseActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigAutoWired {
    private static final String TAG = "ConfigAutoWired";

    public static void  autowired(BaseActivity target){
        Configuration annotation = target.getClass().getAnnotation(Configuration.class);
        if(annotation == null){
            return;
        }
        ConfigManager manager = ConfigManager.getManager(annotation.type());
        if(manager == null){
            CitLog.e(TAG,"get the null configManager , type id :" + annotation.type());
            return;
        }

        ConfigManager.ConfigTable config = manager.getItemConfig(annotation.value());

        // getDeclaredFields returns only fields declared on the concrete class, private ones
        // included, so @Value fields inherited from a superclass are not filled.
        Field[] fields = target.getClass().getDeclaredFields();

        for(Field field : fields){
            Value key = field.getAnnotation(Value.class);
            if (key == null){
                continue;
            }
            field.setAccessible(true);
            Class stringClass = String.class;

            Class<?> fieldType = field.getType();
            try {
                if(stringClass.isAssignableFrom(fieldType)){
                    String temp = config.getString(key.key(),key.def());
                    field.set(target ,temp);
                }else if(Boolean.class.isAssignableFrom(fieldType) || boolean.class.isAssignableFrom(fieldType)){
                    // parseBoolean yields true only for "true" in any case; an empty def or any
                    // other text gives false.
                    Boolean temp = config.getBoolean(key.key(),Boolean.parseBoolean(key.def()));
                    field.set(target ,temp);
                }else if(Integer.class.isAssignableFrom(fieldType) || int.class.isAssignableFrom(fieldType)){
                    // def is parsed before the lookup, even when the key is present, so numeric
                    // fields need a parseable def. An empty or non-numeric def throws
                    // NumberFormatException, which the catch below does not handle, so autowired
                    // exits and later fields stay unset.
                    Integer temp = config.getInt(key.key(),Integer.parseInt(key.def()));
                    field.set(target ,temp);
                }else if(Long.class.isAssignableFrom(fieldType) || long.class.isAssignableFrom(fieldType)){
                    Long temp = config.getLong(key.key(),Long.parseLong(key.def()));
                    field.set(target ,temp);
                }else if(Float.class.isAssignableFrom(fieldType) || float.class.isAssignableFrom(fieldType)){
                    Float temp = config.getFloat(key.key(), Float.parseFloat(key.def()));
                    field.set(target ,temp);
                }else if(Double.class.isAssignableFrom(fieldType) || double.class.isAssignableFrom(fieldType)){
                    Double  temp = config.getDouble(key.key(), Double.parseDouble(key.def()));
                    field.set(target ,temp);
                }else if(List.class.isAssignableFrom(fieldType)){
                    List<Object> defArray = null;
                    if(!TextUtils.isEmpty(key.def())){
                        try{
                            JSONArray array = new JSONArray(key.def());
                            defArray = new ArrayList<>();
                            for(int index = 0; index < array.length(); index ++){
                                defArray.add(array.get(index));
                            }
                        }catch (JSONException e){
                            CitLog.e(TAG,e);
                            defArray = null;
                        }

                    }
                    // Object.class is passed because the field's generic element type is erased at
                    // runtime, so elements come back untyped.
                    List<?> temp = config.getList(key.key(),defArray,Object.class);
                    field.set(target ,temp);
                }else if(fieldType.isArray()){
                    List<Object> defArray = null;
                    if(!TextUtils.isEmpty(key.def())){
                        try{
                            JSONArray array = new JSONArray(key.def());
                            defArray = new ArrayList<>();
                            for(int index = 0; index < array.length(); index ++){
                                defArray.add(array.get(index));
                            }
                        }catch (JSONException e){
                            CitLog.e(TAG,e);
                            defArray = null;
                        }

                    }
                    List<?> temp = config.getList(key.key(),defArray,Object.class);
                    // A typed array of the component type is made so the field gets, for example,
                    // String[] instead of Object[]. An element of another type causes
                    // ArrayStoreException. If getList returns null, the field is set to null.
                    Object[] array = temp == null ? null : temp.toArray((Object[]) Array.newInstance(fieldType.getComponentType(),temp.size()));
                    field.set(target ,array);
                }else {
                    // Other types, such as short or char fields, are logged and keep their current
                    // value.
                    CitLog.e(TAG,"unsupport field type ：" + fieldType);
                }

            } catch (IllegalAccessException e) {
                CitLog.e(TAG,e);
            }

        }
    }
}
