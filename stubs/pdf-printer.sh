#!/bin/sh
# Stand-in for a real printer: sets up CUPS with a PDF printer named "PDF" and makes it the
# default, so File > Print and Print All can be tried on a machine with no printer. Each job
# becomes a PDF file in the printing user's ~/PDF (root's in /root/PDF). Run as root:
#   sh stubs/pdf-printer.sh
set -e

# Debian's packages, installed only when missing.
PKGS="cups cups-bsd printer-driver-cups-pdf"
if ! dpkg -s $PKGS >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $PKGS
fi

# The scheduler; started here, since machines without systemd do not start it.
if ! lpstat -r 2>/dev/null | grep -q "is running"; then
    cupsd
    n=0
    until lpstat -r 2>/dev/null | grep -q "is running"; do
        n=$((n + 1))
        [ $n -le 50 ] || { echo "cupsd did not start" >&2; exit 1; }
        sleep 0.2
    done
fi

lpadmin -p PDF -v cups-pdf:/ -m lsb/usr/cups-pdf/CUPS-PDF_opt.ppd -E
lpadmin -d PDF
echo "Printer PDF is ready and the default; jobs land in ~/PDF"
