/*
 * Holds one establishment record as a mutable bean of string fields: the object id, name,
 * neighbourhood, descriptions and specialities in Portuguese and English, home delivery, payment
 * form, two image references and a position. There is no declared constructor, so a new instance
 * has every field null until its setters run.
 */
package br.com.zalranor.acarioca.parse.model;

/**
 * Representa a classe de estabelecimento utilizada no app
 * 
 */
public class Estabelecimento {

	/**
	 * Unlike the public objectId in Categoria, this id is private and reached only through its
	 * getter and setter.
	 */
	private String objectId;
	private String bairro;
	private String nome;
	private String descricao_en;
	private String descricao_pt;
	/**
	 * Stored as a string rather than a boolean, so its meaning depends entirely on the text the
	 * caller puts in.
	 */
	private String entregaDom;
	private String especialidade_en;
	private String especialidade_pt;
	private String forma_pagamento;
	private String image_icon;
	private String image_ta;
	/**
	 * Latitude and longitude are kept as text; callers that need numbers must parse them and deal
	 * with null or unparsable values themselves.
	 */
	private String geoLat;
	private String geoLon;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao_en() {
		return descricao_en;
	}

	public void setDescricao_en(String descricao_en) {
		this.descricao_en = descricao_en;
	}

	public String getDescricao_pt() {
		return descricao_pt;
	}

	public void setDescricao_pt(String descricao_pt) {
		this.descricao_pt = descricao_pt;
	}

	public String getEntregaDom() {
		return entregaDom;
	}

	public void setEntregaDom(String entregaDom) {
		this.entregaDom = entregaDom;
	}

	public String getEspecialidade_en() {
		return especialidade_en;
	}

	public void setEspecialidade_en(String especialidade_en) {
		this.especialidade_en = especialidade_en;
	}

	public String getEspecialidade_pt() {
		return especialidade_pt;
	}

	public void setEspecialidade_pt(String especialidade_pt) {
		this.especialidade_pt = especialidade_pt;
	}

	public String getForma_pagamento() {
		return forma_pagamento;
	}

	public void setForma_pagamento(String forma_pagamento) {
		this.forma_pagamento = forma_pagamento;
	}

	public String getImage_icon() {
		return image_icon;
	}

	public void setImage_icon(String image_icon) {
		this.image_icon = image_icon;
	}

	public String getImage_ta() {
		return image_ta;
	}

	public void setImage_ta(String image_ta) {
		this.image_ta = image_ta;
	}

	public String getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(String geoLat) {
		this.geoLat = geoLat;
	}

	public String getGeoLon() {
		return geoLon;
	}

	public void setGeoLon(String geoLon) {
		this.geoLon = geoLon;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

}
