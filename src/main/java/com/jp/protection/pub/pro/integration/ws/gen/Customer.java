/*
 * Bean carrying a customer's name, title, company, contact and postal address to the licensing web
 * service. The SOAP stub registers this class with Axis bean serializers, which read and write it
 * through these getter/setter pairs, so each property needs both accessors and the class needs a
 * public no-argument constructor, here the implicit one.
 */
package com.jp.protection.pub.pro.integration.ws.gen;

/**
 * The web service's customer bean (the properties of dev.entities.Customer).
 */
public class Customer {

  /**
   * Every property is a string, null while unset; nothing is validated or formatted here.
   */
  protected String fFirstName, fLastName, fTitle, fCompany, fPhone, fEmail,
                   fAddress, fCity, fZip, fState, fCountry;

  public String getFirstName() { return fFirstName; }
  public void setFirstName(String firstName) { fFirstName = firstName; }
  public String getLastName() { return fLastName; }
  public void setLastName(String lastName) { fLastName = lastName; }
  public String getTitle() { return fTitle; }
  public void setTitle(String title) { fTitle = title; }
  public String getCompany() { return fCompany; }
  public void setCompany(String company) { fCompany = company; }
  public String getPhone() { return fPhone; }
  public void setPhone(String phone) { fPhone = phone; }
  public String getEmail() { return fEmail; }
  public void setEmail(String email) { fEmail = email; }
  public String getAddress() { return fAddress; }
  public void setAddress(String address) { fAddress = address; }
  public String getCity() { return fCity; }
  public void setCity(String city) { fCity = city; }
  public String getZip() { return fZip; }
  public void setZip(String zip) { fZip = zip; }
  public String getState() { return fState; }
  public void setState(String state) { fState = state; }
  public String getCountry() { return fCountry; }
  public void setCountry(String country) { fCountry = country; }
}
