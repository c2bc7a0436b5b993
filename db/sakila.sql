-- Esquema que necessita l'exemple torlaVik: la base de dades sakila amb la taula actor, sense files.
CREATE DATABASE IF NOT EXISTS sakila;
USE sakila;
CREATE TABLE IF NOT EXISTS actor (
  actor_id SMALLINT UNSIGNED NOT NULL AUTO_INCREMENT,
  first_name VARCHAR(45) NOT NULL,
  last_name VARCHAR(45) NOT NULL,
  last_update TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (actor_id)
);
