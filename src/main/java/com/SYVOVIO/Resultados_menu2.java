/*
 * Loads the signed-in user's MeusPedidos node from the Firebase REST endpoint with one Volley GET
 * and lists every leaf key under it. The response is walked three levels deep: onResponse iterates
 * the top keys, catureCategori iterates the keys under each, and catureCategoriTIPO appends each
 * leaf key to Hashcode while recording its two parent keys in categorias and tipoprofissa at the
 * same index. The ListView adapter is built from Codes, the array copy of Hashcode, once the walk
 * ends.
 */
package com.SYVOVIO;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Resultados_menu2 extends Fragment{
	private ArrayList<String> Hashcode = new ArrayList<String>();
	private ArrayList<String> latitude = new ArrayList<String>();
	private ArrayList<String> longitude= new ArrayList<String>();
	private ArrayList<String> categorias= new ArrayList<String>();
	private ArrayList<String> tipoprofissa= new ArrayList<String>();
	String[] Codes ;
	String[] Type ;
	String[] Cate ;
	String[] Latitude ;
	String[] Longitude ;
	private  ListView orçamentos;
	private RelativeLayout nenhum;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.tab_meus_pedidos, container, false);
		orçamentos = (ListView)rootView.findViewById(R.id.meuspedido);
		nenhum = (RelativeLayout)rootView.findViewById(R.id.nenhumrealizado);
		// Non-alphanumerics are stripped from the username and a literal plus is sent as %2B, so a
		// username of +55 11 9 maps to /users/%2B55119/MeusPedidos.json.
		String url = UserDetails.Firebase_URL + "/users/%2B" + UserDetails.username.replaceAll("[^a-zA-Z0-9]", "")+"/MeusPedidos.json";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				latitude.clear();longitude.clear();Hashcode.clear();categorias.clear();tipoprofissa.clear();
				// The Firebase REST API answers with the text null for a node that does not exist;
				// any other body hides the empty-state panel.
				if (!s.toString().equals("null")){nenhum.setVisibility(View.GONE);}
				try {
					String json=s.toString();
					JSONObject obj = new JSONObject(json);
					Iterator<String> iterator = obj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						catureCategori(key,obj);
					}
					orçamentos.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, Codes));
				} catch (Exception e) {e.printStackTrace();}}

		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (getActivity() != null) Toast.makeText(getActivity(), "Falha na conexão", Toast.LENGTH_LONG).show();
			}
		});
		RequestQueue rQueue = UserDetails.rQueue(getActivity().getApplicationContext());
		rQueue.add(stringRequest);
		return rootView;
	}

	public void catureCategori(String S, JSONObject obj){
		try {
			JSONObject obj00 = obj.getJSONObject(S);
			Iterator<String> iterator00 = obj00.keys();
			while (iterator00.hasNext()) {
				String key00 = iterator00.next();
				// Passes the root object and both keys rather than obj00, so the next level is
				// looked up again from the root.
				catureCategoriTIPO(S,key00,obj);
			}

		} catch (Exception e) {e.printStackTrace();}
	}
	public void catureCategoriTIPO(String S,String S2, JSONObject obj){
		try {
			JSONObject obj00 = obj.getJSONObject(S).getJSONObject(S2);
			Iterator<String> iterator00 = obj00.keys();
			while (iterator00.hasNext()) {
				String key00 = iterator00.next();
				Hashcode.add(key00);
				categorias.add(S);
				tipoprofissa.add(S2);
				}} catch (Exception e) {e.printStackTrace();}

		// The arrays are rebuilt after every type node, so after the last call they hold every
		// leaf gathered so far.
		Codes =Hashcode.toArray(new String[Hashcode.size()]);
		Type = tipoprofissa.toArray(new String[tipoprofissa.size()]);
		Cate = categorias.toArray(new String[categorias.size()]);

	}





}
