/*
 * Holds one category record as plain strings: an id, a Portuguese and an English description, and
 * two image references, all set by the constructor and changed through setters. The public
 * objectId is outside the constructor and has no accessor, so it stays null until code assigns the
 * field directly.
 */
package br.com.zalranor.acarioca.parse.model;

/**
 * Representa a classe de categoria utilizada no app
 * 
 */
public class Categoria {
	/**
	 * Public and reachable only by direct field access; the constructor leaves it null.
	 */
	public String objectId;
	private String category_id;
	private String descricao_pt;
	private String descricao_en;
	private String image_1x;
	private String image2x;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	
	public Categoria(String category_id, String descricao_pt,
			String descricao_en, String image_1x, String image2x) {
		super();
		this.category_id = category_id;
		this.descricao_pt = descricao_pt;
		this.descricao_en = descricao_en;
		this.image_1x = image_1x;
		this.image2x = image2x;
	}

	public String getDescricao_pt() {
		return descricao_pt;
	}

	public void setDescricao_pt(String descricao_pt) {
		this.descricao_pt = descricao_pt;
	}

	public String getDescricao_en() {
		return descricao_en;
	}

	public void setDescricao_en(String descricao_en) {
		this.descricao_en = descricao_en;
	}

	public String getimage_1x() {
		return image_1x;
	}

	public void setimage_1x(String image_1x) {
		this.image_1x = image_1x;
	}

	public String getImage2x() {
		return image2x;
	}

	public void setImage2x(String image2x) {
		this.image2x = image2x;
	}

}
