#!/bin/sh
# The program's start: builds the app, starts the ERP server replacement on 127.0.0.1:8080, runs
# the launcher activity under Robolectric, prints what the screen it reaches shows, saves a
# screenshot to target/start-screen.png and stops the server (stubs/start/java/StartScreen.java).
cd "$(dirname "$0")/.." || exit 1
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false
