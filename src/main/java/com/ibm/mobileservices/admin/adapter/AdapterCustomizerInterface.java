package com.ibm.mobileservices.admin.adapter;

/**
 * Implemented by the class named in an adapter's class name that offers a customizer: it hands
 * out the customizer that edits a custom subscription's OTHER text.
 */
public interface AdapterCustomizerInterface
{
    AdapterCustomizer getCustomizerInstance();
}
