/*
 * Stand-in for the Firebase Realtime Database client: the data at one place in the served JSON
 * tree. An absent place has a null value and no children.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return key;
    }

    /**
     * Objects come back as maps and arrays as lists, in the file's order; leaves as they are.
     */
    public Object getValue() {
        return toValue(node);
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            Object next = null;
            if (snapshot.node instanceof JSONObject) {
                next = ((JSONObject) snapshot.node).opt(name);
            } else if (snapshot.node instanceof JSONArray && name.matches("\\d+")) {
                next = ((JSONArray) snapshot.node).opt(Integer.parseInt(name));
            }
            snapshot = new DataSnapshot(name, next);
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) {
                children.add(child(keys.next()));
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                children.add(child(String.valueOf(i)));
            }
        }
        return children;
    }

    private static Object toValue(Object node) {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, toValue(((JSONObject) node).opt(name)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toValue(((JSONArray) node).opt(i)));
            }
            return list;
        }
        // Leaves keep org.json's types, so a whole number may come back as Integer, where the
        // Firebase client gives Long for whole numbers.
        return node == JSONObject.NULL ? null : node;
    }
}
