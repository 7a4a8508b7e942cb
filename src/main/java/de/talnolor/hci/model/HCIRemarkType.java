package de.talnolor.hci.model;

/**
 * Kind of remark: A attribute, I information, W warning.
 */
public enum HCIRemarkType {
    A,
    I,
    W;
}
