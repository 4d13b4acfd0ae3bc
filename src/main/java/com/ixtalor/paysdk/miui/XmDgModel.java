package com.ixtalor.paysdk.miui;

// Only the type of the unused XTApiFactory.model field; nothing is called on it.
public class XmDgModel {
}
