/*
 * Plain holder pairing a number string with a type string, both package-visible and mutable.
 */
package com.caltetra.FinacleMobileApp;

class ContactNumber {
    String number;
    String numberType;

    public ContactNumber(String number, String numberType){
        this.number = number;
        this.numberType = numberType;
    }
}
