/*
 * Static fields shared by the app's screens: one screen writes a value such as chatWith, username
 * or Seguidores_Seguindo before starting another, which reads it back instead of receiving it in
 * the intent. The Firebase base URLs and the lazily created Volley queue are also kept here.
 */
package com.SYVOVIO;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.maps.model.LatLng;

public class UserDetails {
	public static String Firebase_URL = "https://medalhas-app.example";
	public static String Storage_URL = "https://firebasestorage.googleapis.com/v0/b/medalhas-app.example/o/";
	static Bitmap imageUri;
	static String Myfoto ="";
	static String Myapelido ="";
	static String Withapelido ="";
	static String photoPerfils ="";
	static String LinkFoto ;
	static LatLng localgpsmark;
	/**
	 * Key of the user whose profile or follower list is opened next.
	 */
	static String chatWith ="";
	static String username ="";
	static String password ="";
	static LatLng gps ;
	static LatLng Locationservice ;
	static String CEP ;
	static String Dados ="";
	static String Categoria ;
	static String CategoriaTipo ;
	static String detalhescorrida ;
	/**
	 * Read by activity_seguidores_seguindo to choose between its Seguindo and Seguidores lists.
	 */
	static String Seguidores_Seguindo ="";
	static String PastaMedalhas ;
	static RequestQueue fila;

	/** The app's one Volley queue: its dispatcher threads are started once, not for each request. */
	static RequestQueue rQueue(Context context) {
		if (fila == null) fila = Volley.newRequestQueue(context.getApplicationContext());
		return fila;
	}

}
