#!/system/bin/sh
# Installs BusyBox on a rooted phone. Run as root from the app's folder:
#   busybox.sh install            copies the busybox beside this script to /system/xbin/busybox
#   busybox.sh installapplets DIR links every applet into DIR
#   busybox.sh uninstall DIR      removes the links in DIR to /system/xbin/busybox, then busybox
# Each step prints a line; "Done" is always the last line.
BUSYBOX=/system/xbin/busybox
case "$1" in
install)
    if grep -q ' /system [^ ]* ro[, ]' /proc/mounts 2>/dev/null; then
        echo "Remounting /system read-write"
        mount -o remount,rw /system
    fi
    echo "Copying busybox to $BUSYBOX"
    mkdir -p /system/xbin
    cp "$(dirname "$0")/busybox" "$BUSYBOX" && chmod 755 "$BUSYBOX" && echo "BusyBox installed" || echo "Install failed"
    ;;
installapplets)
    echo "Linking applets into $2"
    mkdir -p "$2"
    "$BUSYBOX" --install -s "$2" && echo "Applets installed" || echo "Applets failed"
    ;;
uninstall)
    echo "Removing applet links in $2"
    for link in "$2"/*; do
        [ -L "$link" ] && [ "$(readlink "$link")" = "$BUSYBOX" ] && rm -f "$link"
    done
    echo "Removing $BUSYBOX"
    rm -f "$BUSYBOX"
    ;;
*)
    echo "Usage: busybox.sh install | installapplets DIR | uninstall DIR"
    ;;
esac
echo "Done"
