package br.com.zalranor.acarioca.parse.model;

/**
 * Representa a classe de usuário utilizada no app
 * 
 */
public class User {
}
