#!/usr/bin/env bash
# Prepara el MariaDB local per a l'exemple i els tests: l'arrenca si no respon, carrega db/sakila.sql i fa que
# root accepti per TCP (localhost:3306) la contrasenya escrita a torlaVik/actorFactory.initFactory, mentre que
# root pel socket continua entrant sense contrasenya. Es pot executar tantes vegades com calgui.
set -euo pipefail
cd "$(dirname "$0")"

if ! mariadb-admin ping >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 1 60); do
    mariadb-admin ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
mariadb-admin ping >/dev/null

mariadb < sakila.sql

contrasenya=$(sed -n 's/.*cs\.setPassword("\(.*\)");.*/\1/p' ../src/main/java/torlaVik/actorFactory.java)
mariadb <<SQL
ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('$contrasenya');
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY '$contrasenya';
ALTER USER 'root'@'127.0.0.1' IDENTIFIED BY '$contrasenya';
GRANT ALL PRIVILEGES ON sakila.* TO 'root'@'127.0.0.1';
SQL
