#!/usr/bin/env bash
# Installs what is missing and starts MariaDB, Redis and the stand-ins in stubs/. Idempotent: quick when all runs.
set -e
cd "$(dirname "$0")"
need=""
command -v mariadbd >/dev/null 2>&1 || need="$need mariadb-server mariadb-client"
command -v redis-server >/dev/null 2>&1 || need="$need redis-server"
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mariadbd-safe >/dev/null 2>&1 &)
  for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS library CHARACTER SET utf8mb4; CREATE DATABASE IF NOT EXISTS library_test CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'library'@'localhost' IDENTIFIED BY 'library'; CREATE USER IF NOT EXISTS 'library'@'127.0.0.1' IDENTIFIED BY 'library';
  GRANT ALL ON *.* TO 'library'@'localhost'; GRANT ALL ON *.* TO 'library'@'127.0.0.1';"

redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 >/dev/null

# stocktake recognition server stand-in (results posted to the program on :8000)
(exec 3<>/dev/tcp/127.0.0.1/8866) 2>/dev/null || (nohup python3 stubs/recog_stub.py 8866 http://127.0.0.1:8000 >/tmp/recog_stub.log 2>&1 &)
