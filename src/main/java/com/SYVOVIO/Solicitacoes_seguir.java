/*
 * Holds a name, phone number and photo string for one entry; createContactsList builds a fixed
 * sample list from one set of values.
 */
package com.SYVOVIO;

import java.util.ArrayList;

public class Solicitacoes_seguir {
	// Instance fields
	private String mName;
	private String Celular00;
	private String foto1;
	private boolean mOnline;

	private static int lastContactId = 0;

	public Solicitacoes_seguir(String nome, String celular, String foto) {
	  this.mName = nome;
	  this.foto1 = foto;
	  this.Celular00 = celular;
	}


	// Getters
	public String getName() {
	  return mName;
	}

	public String getcell() {
	  return Celular00;
	}

	public String fotografia() {
	  return foto1;
	}



	// Method to handle creating a fake ArrayList of Contact objects
	public static ArrayList<Solicitacoes_seguir> createContactsList(String cel , String Nome, String foto) {
	  ArrayList<Solicitacoes_seguir> contacts = new ArrayList<Solicitacoes_seguir>();
	  // The bound is inclusive, so four identical entries are added; appending an empty string
	  // turns a null argument into the text null.
	  for (int i = 0; i <= 3; i++) {
	    contacts.add(new Solicitacoes_seguir(Nome + "", cel + "", foto + ""));
	  }

	  return contacts;
	}
}
